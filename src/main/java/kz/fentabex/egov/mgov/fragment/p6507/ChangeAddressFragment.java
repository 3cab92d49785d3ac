/*
 * Lets the user pick an address and an object type (apartment, house or land plot), looks the
 * object up, and passes the result back to the fragment that opened this one. The address dialog
 * walks a dictionary of administrative units, one request per level, starting from parent id 1.
 * When a level comes back empty it switches to the street list of the last unit. Those picks fill
 * cityGlobalId, streetGlobalId and the address text. The radio group sets mFormId and shows only
 * the input rows that type uses. Continue runs ValidateAddress, ChangeFragment builds a JSON body
 * from the ids and fields, and findObject sends it, reports to the target fragment and pops the
 * back stack.
 */
package kz.fentabex.egov.mgov.fragment.p6507;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RealStateAddressData;
import kz.fentabex.egov.mgov.model.AreaForAddressChangingDictionary;
import kz.fentabex.egov.mgov.model.BuldingAddressDictionary;
import kz.fentabex.egov.mgov.model.BuldingDictionary;
import kz.fentabex.egov.mgov.model.RoomTypes;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAddressFragment extends ServiceInformationFragment implements View.OnClickListener {

    /**
     * Every dictionary and lookup request made in this fragment passes this prefix.
     */
    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P65_07.get();
    }

    /**
     * requestFragment is kept as the target fragment, which the fragment manager restores on
     * re-creation; only instances built by this method have it set.
     */
    public static ChangeAddressFragment newInstance(RequestFragment requestFragment) {
        ChangeAddressFragment fragment = new ChangeAddressFragment();
        fragment.setTargetFragment(requestFragment, 0);
        return fragment;
    }

    /**
     * The area, city and street pickers are bound to their dialogs but made disabled and hidden in
     * onCreateView; the address shown to the user is assembled in mAdressPicker.
     */
    private MGOVPicker mAreaPicker;
    private CustomDialog mAreaDialog;
    private MGOVPicker mCityPicker;
    private CustomDialog mCityDialog;
    private MGOVPicker mStreetPicker;
    private CustomDialog mStreetDialog;
    /**
     * Displays the address built by the walk in mAddressDialog: unit names joined by ", ",
     * followed by the street name.
     */
    private MGOVPicker mAdressPicker;
    private CustomDialog mAddressDialog;
    /**
     * Holds the room-type list, which is requested again each time the dialog is shown.
     */
    private CustomDialog mObjectTypeDialog;
    private MGOVPicker mObjectTypePicker;

    /**
     * The four house-level fields are cleared and enabled or disabled together by ClearTextView
     * whenever the address changes.
     */
    private EditText mHouseTextView;
    private EditText mHousingTextView;
    private EditText mBlockTextView;
    private EditText mApartmentTextView;

    /**
     * Number and cadastre number of a land plot; ChangeFragment reads them only when mFormId is 2.
     */
    private EditText mZuNumber;
    private EditText mKadastrNumber;

    private ButtonWithLoader mContinueButton;
    /**
     * Id of the deepest administrative unit picked in the walk, sent as atUnitId.
     */
    private long cityGlobalId;
    /**
     * Id of the chosen street, or 0 when the locality has no streets; sent as geonimId.
     */
    private long streetGlobalId;
    /**
     * Code of the chosen room type, sent as roomCode for an apartment; a new instance holds 0
     * until a type is picked.
     */
    private long mRoomCode;

    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;
    private RadioButton mRadioButton3;

    private LinearLayout mZuLayout;
    private LinearLayout mHouseLayout;
    private LinearLayout mHousingLayout;
    private LinearLayout mBlockLayout;
    private LinearLayout mRoomLayout;
    private LinearLayout mObjectTypeLayout;

    // Тип искомого объекта: 0 - квартира, 1 - дом, 2 - ЗУ
    private int mFormId;
    /**
     * The rca from the last successful lookup; findObject returns this field.
     */
    private String rca;

    private static final int INVALID_ADDRESS_CODE = 204;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mAreaDialog = new CustomDialog(getActivity(), 2);
        mCityDialog = new CustomDialog(getActivity(), 2);
        mStreetDialog = new CustomDialog(getActivity(), 2);

        View view = inflater.inflate(R.layout.fragment_service_p65_07_change_address, container, false);
        // -1 marks "not chosen". ValidateAddress refuses to continue while either id still holds
        // it. A locality without streets gets street id 0.
        cityGlobalId = -1;
        streetGlobalId = -1;
        mHouseTextView = (EditText)view.findViewById(R.id.house_picker);
        // Only this field enables Continue, and only when it becomes non-empty. Emptying it again
        // does not disable the button; ClearTextView does that when the address changes.
        mHouseTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!mHouseTextView.getText().toString().equals("")) {
                    mContinueButton.setEnabled(true);
                }
            }
        });
        mHousingTextView = (EditText)view.findViewById(R.id.housing_picker);
        mBlockTextView = (EditText)view.findViewById(R.id.block_picker);
        mApartmentTextView = (EditText)view.findViewById(R.id.apartment_picker);


        mZuNumber = (EditText)view.findViewById(R.id.zu_number_edittext);
        mKadastrNumber = (EditText)view.findViewById(R.id.kadastr_number_edittext);


        mContinueButton = (ButtonWithLoader)view.findViewById(R.id.continue_button);
        // Clicks are routed to onClick below, which only reacts to the continue button.
        mContinueButton.setOnClickListener(this);

        // The next three pickers are hidden, so their dialogs cannot be opened from this screen.
        mAreaPicker = (MGOVPicker)view.findViewById(R.id.area_picker);
        mAreaPicker.bindDialog(mAreaDialog);
        mAreaPicker.setEnabled(false);
        mAreaPicker.setVisibility(View.GONE);

        mCityPicker = (MGOVPicker)view.findViewById(R.id.city_picker);
        mCityPicker.bindDialog(mCityDialog);
        mCityPicker.setEnabled(false);
        mCityPicker.setVisibility(View.GONE);
        mStreetPicker = (MGOVPicker)view.findViewById(R.id.street_picker);
        mStreetPicker.bindDialog(mStreetDialog);
        mStreetPicker.setEnabled(false);
        mStreetPicker.setVisibility(View.GONE);

        mAdressPicker = (MGOVPicker) view.findViewById(R.id.change_adress_picker);
        mAddressDialog = new CustomDialog(getActivity(), 2);
        mAdressPicker.bindDialog(mAddressDialog);
        mAdressPicker.setEnabled(true);
        // Each time the address dialog opens, the walk restarts at parent id 1 with an empty
        // prefix, so an earlier half-finished walk is discarded.
        mAddressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getAddresses((CustomDialog) dialogInterface, 1, "");
            }
        });

        mObjectTypePicker = (MGOVPicker) view.findViewById(R.id.select_object_type);
        mObjectTypeDialog = new CustomDialog(getActivity(), 2);
        mObjectTypePicker.bindDialog(mObjectTypeDialog);
        // Room types are reloaded on every show, and the picker stays disabled until they arrive.
        mObjectTypeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                requestData();
            }
        });

        mZuLayout = (LinearLayout)view.findViewById(R.id.zu_layout);
        mHouseLayout = (LinearLayout)view.findViewById(R.id.house_layout);
        mHousingLayout = (LinearLayout)view.findViewById(R.id.housing_layout);
        mBlockLayout = (LinearLayout)view.findViewById(R.id.block_layout);
        mObjectTypeLayout = (LinearLayout)view.findViewById(R.id.object_type_layout);
        mRoomLayout = (LinearLayout)view.findViewById(R.id.appartment_layout);


        mRadioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
        mRadioButton1 = (RadioButton)view.findViewById(R.id.radioButtonView1);
        mRadioButton2 = (RadioButton)view.findViewById(R.id.radioButtonView2);
        mRadioButton3 = (RadioButton)view.findViewById(R.id.radioButtonView3);
        // Sets which rows are visible and the mFormId that ValidateAddress, ChangeFragment and
        // findObject branch on. For example radioButtonView2 gives mFormId 1 and hides the
        // object-type and apartment rows, so no roomCode or roomNumber is sent. Until a button is
        // checked, mFormId keeps its default 0.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radioButtonView1: {
                        mZuLayout.setVisibility(View.GONE);
                        mHouseLayout.setVisibility(View.VISIBLE);
                        mHousingLayout.setVisibility(View.VISIBLE);
                        mBlockLayout.setVisibility(View.VISIBLE);
                        mObjectTypeLayout.setVisibility(View.VISIBLE);
                        mRoomLayout.setVisibility(View.VISIBLE);
                        mFormId = 0;
                        break;
                    }
                    case R.id.radioButtonView2:{
                        mZuLayout.setVisibility(View.GONE);
                        mHouseLayout.setVisibility(View.VISIBLE);
                        mHousingLayout.setVisibility(View.VISIBLE);
                        mBlockLayout.setVisibility(View.VISIBLE);
                        mObjectTypeLayout.setVisibility(View.GONE);
                        mRoomLayout.setVisibility(View.GONE);
                        mFormId = 1;
                        break;
                    }
                    case R.id.radioButtonView3:{
                        mZuLayout.setVisibility(View.VISIBLE);
                        mHouseLayout.setVisibility(View.GONE);
                        mHousingLayout.setVisibility(View.GONE);
                        mBlockLayout.setVisibility(View.GONE);
                        mObjectTypeLayout.setVisibility(View.GONE);
                        mRoomLayout.setVisibility(View.GONE);
                        mFormId = 2;
                        break;
                    }
                }
            }
        });
        return view;
    }

    /**
     * Loads one level of units under parentId into the same dialog. Each pick recurses with the
     * picked id and the prefix extended by its name. Example: picking "A" then "B" gives prefix
     * "A, B, ". If B's level comes back empty, the street list for B's id is shown with "A, B, "
     * as its prefix. cityGlobalId is overwritten on each pick, so it ends at the deepest unit.
     */
    private void getAddresses(final CustomDialog dialog, final long parentId, final String prefix) {
        // Drops the previous level's list and shows the loader while the request runs.
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getAreaForAddressChanging(getActivity(), getServicePrefix(), String.valueOf(parentId), new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> areas) {
                dialog.toggleDataLoading(false);
                // An empty level means parentId is a leaf unit, so its streets are listed next. If
                // the very first level is empty, the street list is for id 1 with an empty prefix.
                if (areas.size() == 0) {
                    StringBuilder tmp = new StringBuilder(prefix);
                    // The prefix built by the recursion ends with ", ". This removes it whole
                    // before the street box appends ", " again; an empty prefix stays empty.
                    String tmpAddress = (tmp.length() >= 2) ? tmp.delete(tmp.length() - 2, tmp.length()).toString() : "";
                    fillStreetBox(dialog, parentId, tmpAddress.isEmpty() ? "" : tmpAddress + ", ");
                }
                else {
                    dialog.setItems(new ArrayList(areas), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Written before the next level loads, so if the walk stops midway
                            // cityGlobalId holds the last unit reached.
                            cityGlobalId = areas.get(i).id;
                            getAddresses(dialog, areas.get(i).id, prefix + areas.get(i).toString() + ", ");
                        }
                    }, true /* isSearchable */);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a failed area request, the dialog is closed and the error shown.
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        });
    }

    /**
     * Shows the streets of areaId in the dialog the walk already uses. Picking a street completes
     * the address and dismisses the dialog. Closing the dialog takes the branch set in the close
     * listener below.
     */
    private void fillStreetBox(final CustomDialog dialog, long areaId, final String prefix) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getStreetAddress(getActivity(), getServicePrefix(), String.valueOf(areaId), new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> streets) {
                dialog.setItems(new ArrayList(streets), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        streetGlobalId = streets.get(i).id;
                        // The final text is the unit prefix plus the street, e.g. "A, B, " +
                        // "Main" gives "A, B, Main".
                        mAdressPicker.setText(prefix + streets.get(i).toString());
                        // ClearTextView(true) right after also enables this field, empties all
                        // four house fields and disables Continue until a house number is typed.
                        mHouseTextView.setEnabled(true);
                        dialog.dismiss();
                        ClearTextView(true);
                    }
                }, true /* isSearchable */ );

                dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {

                        // With no streets, closing accepts the locality itself: street id 0 and
                        // text "A, B, " for the walk above. With streets available, closing
                        // without a pick empties the text and disables the house fields.
                        if ( streets.size() == 0 ) {
                            streetGlobalId = 0;
                            mAdressPicker.setText(prefix);
                            dialog.dismiss();
                            ClearTextView(true);
                        }
                        else {
                            mAdressPicker.setText("");
                            dialog.dismiss();
                            ClearTextView(false);
                        }
                    }
                });
                // The loader is turned off only after the items and close handler are installed.
                dialog.toggleDataLoading(false);
            }
        }, new Response.ErrorListener() {
            // A failed street request shows the error; closing that error dialog finishes the
            // whole activity.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                GlobalUtils.handleHttpError(getActivity(), volleyError, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        });
    }

    private void fillAreaBox() {
        DictionaryData.getAreaForAddressChanging(getActivity(), getServicePrefix(), String.valueOf(1), new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> areas) {
                mAreaDialog.toggleDataLoading(false);
                mAreaPicker.setEnabled(true);
                mAreaDialog.setItems(new ArrayList(areas), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        mCityPicker.setText("");
                        mCityDialog.setItems(new ArrayList(), (AdapterView.OnItemClickListener) null);
                        mCityPicker.setEnabled(false);
                        mStreetPicker.setText("");
                        mStreetDialog.setItems(new ArrayList(), (AdapterView.OnItemClickListener) null);
                        mStreetPicker.setEnabled(false);
                        ClearTextView(false);
                        mAreaDialog.dismiss();

                        mAreaPicker.setText(areas.get(i).toString());
                        fillCityBox(areas.get(i).id);
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                GlobalUtils.handleHttpError(getActivity(), volleyError, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        });
    }

    private void fillCityBox(long areaId) {

        DictionaryData.getAreaForAddressChanging(getActivity(), getServicePrefix(), String.valueOf(areaId), new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> areas) {
                mCityDialog.toggleDataLoading(false);
                mCityPicker.setEnabled(true);
                mCityDialog.setItems(new ArrayList(areas), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        mStreetPicker.setText("");
                        mStreetDialog.setItems(new ArrayList(), (AdapterView.OnItemClickListener) null);
                        mStreetPicker.setEnabled(false);
                        ClearTextView(false);
                        mCityDialog.dismiss();

                        mCityPicker.setText(areas.get(i).toString());
                        cityGlobalId = areas.get(i).id;
                        fillStreetBox(areas.get(i).id);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                GlobalUtils.handleHttpError(getActivity(), volleyError, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        });
    }

    private void fillStreetBox(long areaId) {
        DictionaryData.getStreetAddress(getActivity(), getServicePrefix(), String.valueOf(areaId), new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> streets) {
                mStreetDialog.toggleDataLoading(false);
                mStreetPicker.setEnabled(true);
                mStreetDialog.setItems(new ArrayList(streets), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        mStreetDialog.dismiss();
                        mStreetPicker.setText(streets.get(i).toString());
                        streetGlobalId = streets.get(i).id;
                        ClearTextView(true);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                GlobalUtils.handleHttpError(getActivity(), volleyError, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Runs after every address change. The old house, housing, block and apartment values belong
     * to the previous address, so they are wiped. Continue stays disabled until the house watcher
     * sees new text. Setting the house text to "" here does fire the watcher, but an empty value
     * does not enable the button.
     */
    private void ClearTextView(boolean enabled){
        mHouseTextView.setText("");
        mHousingTextView.setText("");
        mBlockTextView.setText("");
        mApartmentTextView.setText("");
        mHouseTextView.setEnabled(enabled);
        mHousingTextView.setEnabled(enabled);
        mBlockTextView.setEnabled(enabled);
        mApartmentTextView.setEnabled(enabled);
        mContinueButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.continue_button:{
                // The loader is shown before validation; each validation failure in
                // ValidateAddress turns it off again.
                mContinueButton.toggleLoader(true);
                ValidateAddress();
                break;
            }
        }

    }

    /**
     * plusAddressText collects the optional parts that apply to mFormId, each led by ", ".
     * Example: apartment form with housing "2", block empty and apartment "15" gives ", 2, 15".
     * The house form drops the apartment part, and the land-plot form gives "".
     */
    private void ValidateAddress() {
        String tmpHouseTextView = mHouseTextView.getText().toString();
        String housingTextView = mHousingTextView.getText().toString();
        String blockTextView = mBlockTextView.getText().toString();
        String apartmentTextView = mApartmentTextView.getText().toString();

        String plusAddressText = ((mFormId != 2 && housingTextView.length() != 0) ? ", " + housingTextView : "") +
                ((mFormId != 2 && blockTextView.length() != 0) ? ", " + blockTextView : "") +
                ((mFormId == 0 && apartmentTextView.length() != 0) ? ", " + apartmentTextView : "");

        if ((streetGlobalId != -1) && (cityGlobalId != -1)) {
            try {
                // номер дома должен быть числом
                if (mFormId != 2) {
                    Integer.parseInt(tmpHouseTextView);
                }
            }
            catch (NumberFormatException e) {

                GlobalUtils.showErrorDialog(getString(R.string.error_house_number), getActivity());
                mContinueButton.toggleLoader(false);
                return;
            }

            // The suffix built above, not the picker's address text, is what gets handed on to the
            // target fragment.
            ChangeFragment(plusAddressText);
        }
        else {
            GlobalUtils.showErrorDialog(getString(R.string.error_address), getActivity());
            mContinueButton.toggleLoader(false);
        }
    }

    private void GetAddress(String rca, final String plusAddressText) {

        DictionaryData.getBuldingAddress(getActivity(), getServicePrefix(), new Response.Listener<BuldingAddressDictionary>() {
            @Override
            public void onResponse(BuldingAddressDictionary buldingAddressDictionary) {
                String addressText = buldingAddressDictionary.toString() + plusAddressText;
                ChangeFragment(addressText);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                GlobalUtils.handleHttpError(getActivity(), volleyError, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        mContinueButton.toggleLoader(false);
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        }, rca);
    }

    private void requestData(){
        mObjectTypeDialog.toggleDataLoading(true);
        // The picker is disabled while loading so the list cannot be used before it is filled.
        mObjectTypePicker.setEnabled(false);
        RealStateAddressData.getRoomTypes(getActivity(), getServicePrefix(), new Response.Listener<RoomTypes[]>() {
            @Override
            public void onResponse(RoomTypes[] response) {
                // The fragment may have been detached before the response arrived; in that case no
                // view is touched.
                if (getActivity() == null) {
                    return;
                }
                if (response == null) {
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                    return;
                }
                mObjectTypePicker.setEnabled(true);
                mObjectTypeDialog.toggleDataLoading(false);
                mObjectTypeDialog.setItems(new ArrayList(Arrays.asList(response)), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The item is read from the adapter at the clicked position, not by
                        // indexing into response.
                        RoomTypes type = (RoomTypes) adapterView.getItemAtPosition(i);
                        mObjectTypePicker.setText(type.toString());
                        mRoomCode = type.code;
                        mObjectTypeDialog.dismiss();
                    }
                });
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                mObjectTypeDialog.toggleDataLoading(false);
                mObjectTypeDialog.dismiss();
                mObjectTypePicker.setEnabled(false);
                GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Builds the lookup body for mFormId. Every type sends atUnitId and geonimId. An apartment
     * sends empty housing or block as JSON null and roomCode as a string. Example: housing ""
     * gives "partComplexNumber": null. A land plot sends its own number and sends an empty
     * cadastre number as null.
     */
    private void ChangeFragment(String plusAddressTextView) {

        JSONObject data = new JSONObject();
        try {
            switch (mFormId) {
                case 0:{// квартира
                    data.put("atUnitId", cityGlobalId);
                    data.put("geonimId", streetGlobalId);
                    data.put("number", mHouseTextView.getText().toString());
                    data.put("partComplexNumber", mHousingTextView.getText().toString().isEmpty() ? JSONObject.NULL: mHousingTextView.getText().toString());
                    data.put("partBuildingNumber", mBlockTextView.getText().toString().isEmpty() ? JSONObject.NULL : mBlockTextView.getText().toString());
                    data.put("roomCode", String.valueOf(mRoomCode));
                    data.put("roomNumber", mApartmentTextView.getText().toString());
                    break;
                }
                case 1:{ // дом
                    data.put("atUnitId", cityGlobalId);
                    data.put("geonimId", streetGlobalId);
                    data.put("number", mHouseTextView.getText().toString());
                    // org.json's put with a Java null removes the key, so for a house an empty
                    // part is absent from the body rather than null.
                    data.put("partBuildingNumber", mBlockTextView.getText().toString().isEmpty() ? null : mBlockTextView.getText().toString());
                    data.put("partComplexNumber", mHousingTextView.getText().toString().isEmpty() ? null : mHousingTextView.getText().toString());
                    break;
                }
                case 2:{ // зу
                    data.put("atUnitId", cityGlobalId);
                    data.put("geonimId", streetGlobalId);
                    data.put("number", mZuNumber.getText().toString());
                    data.put("cadastreNumber", mKadastrNumber.getText().toString().isEmpty() ? JSONObject.NULL : mKadastrNumber.getText().toString());
                    break;
                }
                default:
                    break;
            }

        } catch (JSONException e) {
            // A JSONException is only logged, and the lookup below still runs with whatever keys
            // were added.
            e.printStackTrace();
        }
        findObject(data, plusAddressTextView);
    }

    /**
     * Sends the lookup and hands the result back to the target fragment. The returned value is
     * whatever rca held before this call (null on the first), because the response arrives later.
     */
    private String findObject(JSONObject data, final String plusAddressText) {
        mContinueButton.toggleLoader(true);

        // mFormId is also converted with FormIdentifiers.getStatusFromValue and passed to the
        // request along with the body.
        RealStateAddressData.findAddressableRoom(getActivity(), getServicePrefix(), kz.fentabex.egov.mgov.fragment.s2202.RequestFragment.FormIdentifiers.getStatusFromValue(mFormId), data, new Response.Listener<BuldingDictionary>() {
            @Override
            public void onResponse(BuldingDictionary buldingDictionary) {
                // A result counts as found only when both the object and its rca are present;
                // anything else is reported as not found. Both paths close this screen.
                if (buldingDictionary != null && buldingDictionary.rca != null) {
                    mContinueButton.toggleLoader(false);
                    rca = buldingDictionary.rca;
                    // The target is set only when the fragment is made through newInstance, so it
                    // is checked before use.
                    if (getTargetFragment() != null) {
                        ((RequestFragment) getTargetFragment()).setAddressText(rca,plusAddressText);
                    }
                    getActivity().getSupportFragmentManager().popBackStack();

                } else {
                    mContinueButton.toggleLoader(false);
                    if (getTargetFragment() != null) {
                        ((RequestFragment) getTargetFragment()).setNotFound();
                    }
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }, new Response.ErrorListener() {
            // A network error is reported to the target as not found, and no error dialog is shown
            // here.
            @Override
            public void onErrorResponse(VolleyError error) {
                mContinueButton.toggleLoader(false);
                if (getTargetFragment() != null) {
                    ((RequestFragment) getTargetFragment()).setNotFound();
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return rca;
    }

}
