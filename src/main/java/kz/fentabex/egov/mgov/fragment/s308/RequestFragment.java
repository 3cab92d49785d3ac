/*
 * Collects the input for a realty-object request: the applicant's identity number and name,
 * prefilled from stored preferences; an object type picked from a list fetched over Volley; and
 * the object's location. The location is given either as a cadastral number or as an address
 * chosen level by level, plus house, housing, apartment, garage and cottage fields. The chosen
 * object type and the address-or-cadastral radio group decide which location fields are shown,
 * through updateAddressSwitcher and updateDachaTypes. enableNextButton re-checks the same choices
 * after every text, radio or picker change to enable the sign button. The shared state is
 * myCurrentObjectType, mAddressId and the view fields, all assigned in onCreateView before any
 * listener can fire, and the three getParamsFor overrides build one identical JSON payload from
 * the current mode.
 */
package kz.fentabex.egov.mgov.fragment.s308;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.AddressDictionary;
import kz.fentabex.egov.mgov.model.RealtyObjectType;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the address-type radio listener, as the cadastral field's click listener and as
 * the sign button's callback, so the sign flow reaches the params and IIN overrides below.
 */
public class RequestFragment extends ServiceInformationFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ButtonSignService.ButtonSignServiceInterface {
    /**
     * Object type ids compared against RealtyObjectType.getId(). enableNextButton and
     * updateAddressSwitcher switch on them, and an id outside these constants falls to their
     * default handling.
     */
    private static final int DACHA = 16;
    private static final int SECONDARY_OBJ = 4;
    private static final int PRIMARY_OBJ = 3;
    private static final int GARAGE = 7;
    private static final int PARCEL = 1;
    private static final int FILE_RESULT_CODE = 10;

    private EditText mApplicantName, mEditTextIIN, mHouse;
    private EditText mCadastralNumber, mGarage, mCottage, mApartment, mHousing;

    private TextView mCadastralNumberLabel, mHouseLabel, mCottageLabel, mGarageLabel, mApartmentLabel, mHousingLabel;

    private ViewSwitcher mAddressTypeSwitcher;

    CustomDialog addressDialog;
    private CustomDialog mObjectTypeDialog;
    private RadioGroup mRadioGroupAddressType, mRadioGroupDachaOptions;
    private MGOVPicker mAddressPicker, mObjectTypePicker;
    private ButtonSignService mNextButton;

    /**
     * Id of the leaf address node, written only when the dictionary walk reaches a node with no
     * children; it stays 0 until then and keeps its old value after a failed walk.
     */
    private long mAddressId;
    private String mAddressText;
    /**
     * Id of the picked object type. It is 0 until a type is chosen from the dialog, and 0 makes
     * updateAddressSwitcher hide every location field.
     */
    private int myCurrentObjectType;
    /**
     * Number of characters the pending cadastral edit inserts, copied from beforeTextChanged's
     * after argument and read in afterTextChanged.
     */
    private int mVerifChanges;

    /**
     * The arguments are stored with setArguments, so the framework can recreate the fragment with
     * the same Bundle.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used only when loading the object types fails. Closing the error dialog finishes the whole
     * activity, because the type picker is enabled only after a successful load.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    /**
     * Acts only while the dacha options are visible. Changes made while the group is hidden leave
     * field visibility alone, and updateAddressSwitcher applies the checked option when dacha is
     * picked.
     */
    private RadioGroup.OnCheckedChangeListener dachaOptionsCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getVisibility() == View.VISIBLE) {
                updateDachaTypes();
                enableNextButton();
            }
        }
    };

    /**
     * Length of the cadastral text just before the current edit, passed to inputCadastralPretty
     * along with the text after the edit.
     */
    private int len = 0;
    private TextWatcher mCadastralTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            String str = mCadastralNumber.getText().toString();
            len = str.length();

            // after is the count of characters replacing the changed span: 1 for a typed key, 0
            // for a deletion, the whole pasted length for a paste. For example, pasting 11 digits
            // stores 11, which takes the full-reformat branch below.
            mVerifChanges = after;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            enableNextButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = mCadastralNumber.getText().toString();
            // Detached while the text is rewritten, so that setText or edits to s do not re-enter
            // this watcher and recurse; it is attached again right after.
            mCadastralNumber.removeTextChangedListener(this);
            // a bulk insert (e.g. paste) is reformatted whole, typed characters are formatted in place
            if (mVerifChanges > 2) {
                mCadastralNumber.setText(GlobalUtils.cadastralPlainText2REGEX(str));
            } else {
                // Edits the Editable s in place instead of replacing the whole text, given the
                // pre-edit length len.
                GlobalUtils.inputCadastralPretty(str, s, len);
            }
            mCadastralNumber.addTextChangedListener(this);
            // Runs again after the rewrite, because onTextChanged judged the raw, unformatted
            // text.
            enableNextButton();
        }
    };

    /**
     * Shared by both pickers and the house, cottage and garage fields. Apartment and housing get
     * no watcher, and enableNextButton never requires them.
     */
    private TextWatcher onMyEditTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            enableNextButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableNextButton();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_service_3_08_request, container, false);

        mEditTextIIN = (EditText) root.findViewById(R.id.iin);
        mApplicantName = (EditText) root.findViewById(R.id.applicant_name);

        // The object-type dialog exists from the start but receives its items only in the success
        // branch of the type request below.
        mObjectTypeDialog = new CustomDialog(getActivity(), 2);

        mCadastralNumber = (EditText) root.findViewById(R.id.cadastralNumber);

        mAddressPicker = (MGOVPicker) root.findViewById(R.id.address);
        // Bound to the address picker; its items are loaded by getAddresses each time it is shown.
        addressDialog = new CustomDialog(getActivity(), 2);
        mAddressPicker.bindDialog(addressDialog);

        mHouse = (EditText) root.findViewById(R.id.house);
        mGarage = (EditText) root.findViewById(R.id.garage);
        mCottage = (EditText) root.findViewById(R.id.cottage);
        mApartment = (EditText) root.findViewById(R.id.apartment);
        mHousing = (EditText) root.findViewById(R.id.housing);

        mHouseLabel = (TextView) root.findViewById(R.id.house_label);
        mCottageLabel = (TextView) root.findViewById(R.id.cottage_label);
        mGarageLabel = (TextView) root.findViewById(R.id.garage_label);
        mApartmentLabel = (TextView) root.findViewById(R.id.apartment_label);
        mHousingLabel = (TextView) root.findViewById(R.id.housing_label);

        mNextButton = (ButtonSignService) root.findViewById(R.id.next_button);
        // Hands the sign button this fragment as its callback, together with the service prefix
        // and title.
        mNextButton.setCallback(RequestFragment.this, getServicePrefix(), getActionBarTitle());

        mRadioGroupDachaOptions = (RadioGroup) root.findViewById(R.id.radioGroupDachaOptions);

        mAddressTypeSwitcher = (ViewSwitcher) root.findViewById(R.id.viewSwitcherAddressType);

        mObjectTypePicker = (MGOVPicker) root.findViewById(R.id.object_type_picker);
        mObjectTypePicker.addTextChangedListener(onMyEditTextChanged);

        mRadioGroupAddressType = (RadioGroup) root.findViewById(R.id.radioGroupAddressType);
        mRadioGroupAddressType.setOnCheckedChangeListener(this);
        mRadioGroupDachaOptions.setOnCheckedChangeListener(dachaOptionsCheckedChangeListener);

        // These checks must come after every view lookup and listener registration above. check
        // fires onCheckedChanged, which calls updateAddressSwitcher and enableNextButton on those
        // fields. With no type chosen yet (myCurrentObjectType 0), checking radioAddress hides
        // every location field and leaves the button disabled.
        mRadioGroupDachaOptions.check(R.id.radioOption1);
        mRadioGroupAddressType.check(R.id.radioAddress);

        mCadastralNumber.addTextChangedListener(mCadastralTextWatcher);
        mAddressPicker.addTextChangedListener(onMyEditTextChanged);

        mHouse.addTextChangedListener(onMyEditTextChanged);
        mCottage.addTextChangedListener(onMyEditTextChanged);
        mGarage.addTextChangedListener(onMyEditTextChanged);

        mObjectTypePicker.bindDialog(mObjectTypeDialog);

        mCadastralNumber.setOnClickListener(this);

        // The name shown is the stored first name and last name joined by one space.
        mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        mApplicantName.setText(SharedPreferencesUtils.getFirstName(getActivity()) + " "
                + SharedPreferencesUtils.getLastName(getActivity()));

        // Each of these six fields hides the soft keyboard when it loses focus; the listener body
        // is the same for every one.
        mEditTextIIN.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard(v);
            }
        });

        mAddressPicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard(v);
            }
        });

        mCadastralNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard(v);
            }
        });

        mHouse.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard(v);
            }
        });

        mApartment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard(v);
            }
        });

        mHousing.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard(v);
            }
        });

        // Object types load asynchronously. The picker is enabled only in the success branch, and
        // a failure shows an error whose close ends the activity.
        DictionaryData.getObjectTypes(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<RealtyObjectType>>() {
                    @Override
                    public void onResponse(ArrayList<RealtyObjectType> response) {
                        mObjectTypePicker.setEnabled(true);
                        mObjectTypeDialog.setItems((List) new ArrayList<RealtyObjectType>(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                RealtyObjectType object = (RealtyObjectType) parent.getItemAtPosition(position);
                                mObjectTypePicker.setText(object.toString());
                                // Picking a type stores its id and re-lays out the location fields
                                // for it before re-checking the button and closing the dialog.
                                myCurrentObjectType = object.getId();
                                updateAddressSwitcher();
                                enableNextButton();
                                mObjectTypeDialog.dismiss();
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                }
        );

        // Every time the address dialog opens, the walk restarts from a null node with an empty
        // path, so an earlier partial selection is dropped.
        addressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getAddresses((CustomDialog) dialog, null, "");
            }
        });

        return root;
    }

    // Walks the address dictionary one level at a time; a level with no children completes the selection.
    private void getAddresses(final CustomDialog dialog, final AddressDictionary addr, final String addressPath) {
        // Clears the previous level's items and shows the loading state before requesting the next
        // level.
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        // A null node is sent as id 0L, which is the request the dialog makes when it opens.
        DictionaryData.getAddress(getActivity(), addr != null ? addr.getId() : 0L, getServicePrefix(),
                new Response.Listener<ArrayList<AddressDictionary>>() {
                    @Override
                    public void onResponse(ArrayList<AddressDictionary> response) {
                        // An empty child list means the last chosen node is a leaf. Its path
                        // becomes the picker text, and its id becomes mAddressId.
                        if (response.size() == 0) {
                            StringBuilder buf = new StringBuilder(addressPath);
                            // addressPath always ends with ", ". Deleting the range [length-2,
                            // length-1) removes only that comma and keeps the final space; for
                            // "Region, City, " (14 chars) it removes index 12, giving "Region,
                            // City ".
                            buf.delete(buf.length() - 2, buf.length() - 1);
                            mAddressText = buf.toString();
                            mAddressId = addr.getId();
                            mAddressPicker.setText(mAddressText);
                            dialog.dismiss();
                            enableNextButton();
                        } else {
                            // Otherwise this level is listed. Choosing an item recurses into its
                            // children with the item's name and ", " appended, so the dialog stays
                            // open across levels.
                            dialog.setItems((List) new ArrayList<AddressDictionary>(response), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    AddressDictionary newAddr = (AddressDictionary) parent.getItemAtPosition(position);
                                    getAddresses(dialog, newAddr, addressPath + newAddr.toString() + ", ");
                                }
                            });
                        }

                        // Reached in both branches, after the items are set or the dialog is
                        // dismissed.
                        dialog.toggleDataLoading(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog closes and mAddressText is cleared, but the picker
                        // text and mAddressId keep their earlier values, so enableNextButton still
                        // judges by what the picker shows.
                        mAddressText = null;
                        enableNextButton();
                        dialog.toggleDataLoading(false);
                        dialog.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Disables the button at the first missing requirement and returns; passing every check
     * enables it. For example, GARAGE in address mode with an address picked but an empty garage
     * field returns disabled, while filling the garage field enables it even with the house field
     * empty.
     */
    private void enableNextButton() {
        if (mObjectTypePicker.getText().toString().equals("")) {
            mNextButton.setEnabled(false);
            return;
        }

        // In cadastral mode only the object type and cadastral number matter; filled address
        // fields are ignored.
        if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
            if (mCadastralNumber.getText().toString().equals("")) {
                mNextButton.setEnabled(false);
                return;
            }
        } else {
            if (mAddressPicker.getText().toString().equals("")) {
                mNextButton.setEnabled(false);
                return;
            }
            // Object ids matching none of these cases need only the address.
            switch (myCurrentObjectType) {
                case PRIMARY_OBJ:
                case SECONDARY_OBJ:
                case PARCEL:
                    if (mHouse.getText().toString().equals("")) {
                        mNextButton.setEnabled(false);
                        return;
                    }
                    break;
                // Dacha requirements follow the checked option: option 1 needs house and cottage,
                // option 2 only house, option 3 only cottage. With no option checked, nothing more
                // is needed.
                case DACHA:
                    switch (mRadioGroupDachaOptions.getCheckedRadioButtonId()) {
                        case R.id.radioOption1:
                            if (mHouse.getText().toString().equals("") || mCottage.getText().toString().equals("")) {
                                mNextButton.setEnabled(false);
                                return;
                            }
                            break;
                        case R.id.radioOption2:
                            if (mHouse.getText().toString().equals("")) {
                                mNextButton.setEnabled(false);
                                return;
                            }
                            break;
                        case R.id.radioOption3:
                            if (mCottage.getText().toString().equals("")) {
                                mNextButton.setEnabled(false);
                                return;
                            }
                            break;
                    }
                    break;
                case GARAGE:
                    if (mGarage.getText().toString().equals("")) {
                        mNextButton.setEnabled(false);
                        return;
                    }
                    break;
            }
        }

        mNextButton.setEnabled(true);
    }

    /**
     * Only acts in address mode. In cadastral mode the visibility is left as it was, and
     * onCheckedChanged recomputes it when address mode is picked again.
     */
    private void updateAddressSwitcher() {
        if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioAddress) {
            switch (myCurrentObjectType) {
                // The default branch also covers PRIMARY_OBJ, SECONDARY_OBJ and PARCEL: house,
                // apartment and housing are shown, garage and cottage hidden.
                default:
                    mAddressPicker.setVisibility(View.VISIBLE);
                    mRadioGroupDachaOptions.setVisibility(View.GONE);
                    mHouse.setVisibility(View.VISIBLE);
                    mHouseLabel.setVisibility(View.VISIBLE);
                    mApartment.setVisibility(View.VISIBLE);
                    mApartmentLabel.setVisibility(View.VISIBLE);
                    mHousing.setVisibility(View.VISIBLE);
                    mHousingLabel.setVisibility(View.VISIBLE);
                    mGarage.setVisibility(View.GONE);
                    mGarageLabel.setVisibility(View.GONE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);
                    break;

                // Hides every location field first; updateDachaTypes then shows house, cottage or
                // both for the checked option.
                case DACHA:
                    mAddressPicker.setVisibility(View.VISIBLE);
                    mRadioGroupDachaOptions.setVisibility(View.VISIBLE);
                    mHouse.setVisibility(View.GONE);
                    mHouseLabel.setVisibility(View.GONE);
                    mApartment.setVisibility(View.GONE);
                    mApartmentLabel.setVisibility(View.GONE);
                    mHousing.setVisibility(View.GONE);
                    mHousingLabel.setVisibility(View.GONE);
                    mGarage.setVisibility(View.GONE);
                    mGarageLabel.setVisibility(View.GONE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);
                    updateDachaTypes();
                    break;

                // A garage shows house, housing and garage but no apartment.
                case GARAGE:
                    mAddressPicker.setVisibility(View.VISIBLE);
                    mRadioGroupDachaOptions.setVisibility(View.GONE);
                    mHouse.setVisibility(View.VISIBLE);
                    mHouseLabel.setVisibility(View.VISIBLE);
                    mApartment.setVisibility(View.GONE);
                    mApartmentLabel.setVisibility(View.GONE);
                    mHousing.setVisibility(View.VISIBLE);
                    mHousingLabel.setVisibility(View.VISIBLE);
                    mGarage.setVisibility(View.VISIBLE);
                    mGarageLabel.setVisibility(View.VISIBLE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);
                    break;

                // 0 is the value before any type is picked, so even the address picker is hidden.
                case 0:
                    mAddressPicker.setVisibility(View.GONE);
                    mRadioGroupDachaOptions.setVisibility(View.GONE);
                    mHouse.setVisibility(View.GONE);
                    mHouseLabel.setVisibility(View.GONE);
                    mApartment.setVisibility(View.GONE);
                    mApartmentLabel.setVisibility(View.GONE);
                    mHousing.setVisibility(View.GONE);
                    mHousingLabel.setVisibility(View.GONE);
                    mGarage.setVisibility(View.GONE);
                    mGarageLabel.setVisibility(View.GONE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * With no option checked no case matches, and house and cottage keep the visibility the caller
     * set, which for dacha is hidden.
     */
    private void updateDachaTypes() {
        switch (mRadioGroupDachaOptions.getCheckedRadioButtonId()) {
            case R.id.radioOption1:
                mHouse.setVisibility(View.VISIBLE);
                mHouseLabel.setVisibility(View.VISIBLE);
                mCottage.setVisibility(View.VISIBLE);
                mCottageLabel.setVisibility(View.VISIBLE);
                break;
            case R.id.radioOption2:
                mHouse.setVisibility(View.VISIBLE);
                mHouseLabel.setVisibility(View.VISIBLE);
                mCottage.setVisibility(View.GONE);
                mCottageLabel.setVisibility(View.GONE);
                break;
            case R.id.radioOption3:
                mHouse.setVisibility(View.GONE);
                mHouseLabel.setVisibility(View.GONE);
                mCottage.setVisibility(View.VISIBLE);
                mCottageLabel.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Shows ViewSwitcher child 0 for address mode and child 1 for cadastral mode; only the address
     * side recomputes field visibility.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radioAddress:
                mAddressTypeSwitcher.setDisplayedChild(0);
                updateAddressSwitcher();
                enableNextButton();
                break;
            case R.id.radioCadastralNumber:
                mAddressTypeSwitcher.setDisplayedChild(1);
                enableNextButton();
                break;
        }
    }

    /**
     * Uses the window token of the view that lost focus; flag 0 adds no conditions to hiding.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The prefix is passed to both dictionary requests and the sign button, and used as the cancel
     * tag in onStop.
     */
    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P3_08.get();
    }

    @Override
    public void onStart() {
        super.onStart();

        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued Volley requests tagged with this prefix, so requests carrying that tag
        // deliver no responses after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    /**
     * Cadastral mode sends the identity number as both uin and declarantUin, the object type id as
     * a string, and the cadastral number. Address mode sends the leaf address id and all five
     * location fields, hidden ones included, with whatever text they hold.
     */
    @Override
    public JSONObject getParamsForEDS() {
        JSONObject params = new JSONObject();
        try {
            if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                params.put("uin", mEditTextIIN.getText());
                params.put("declarantUin", mEditTextIIN.getText());
                params.put("objectTypeId", Integer.toString(myCurrentObjectType));
                params.put("cadastralNumber", mCadastralNumber.getText().toString());
            } else {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                Log.e("address", Long.toString(mAddressId));
                Log.e("house", mHouse.getText().toString());
                params.put("uin", mEditTextIIN.getText());
                params.put("declarantUin", mEditTextIIN.getText());
                params.put("objectTypeId", Integer.toString(myCurrentObjectType));
                params.put("address", Long.toString(mAddressId));
                params.put("house", mHouse.getText());
                params.put("housing", mHousing.getText());
                params.put("apartment", mApartment.getText());
                params.put("garage", mGarage.getText().toString());
                params.put("countryHouse", mCottage.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Builds the same payload as getParamsForEDS, branch for branch.
     */
    @Override
    public JSONObject getParamsForMSign() {
        JSONObject params = new JSONObject();
        try {
            if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                params.put("uin", mEditTextIIN.getText());
                params.put("declarantUin", mEditTextIIN.getText());
                params.put("objectTypeId", Integer.toString(myCurrentObjectType));
                params.put("cadastralNumber", mCadastralNumber.getText().toString());
            } else {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                Log.e("address", Long.toString(mAddressId));
                Log.e("house", mHouse.getText().toString());
                params.put("uin", mEditTextIIN.getText());
                params.put("declarantUin", mEditTextIIN.getText());
                params.put("objectTypeId", Integer.toString(myCurrentObjectType));
                params.put("address", Long.toString(mAddressId));
                params.put("house", mHouse.getText());
                params.put("housing", mHousing.getText());
                params.put("apartment", mApartment.getText());
                params.put("garage", mGarage.getText().toString());
                params.put("countryHouse", mCottage.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Builds the same payload as getParamsForEDS, branch for branch.
     */
    @Override
    public JSONObject getParamsForOTP() {
        JSONObject params = new JSONObject();
        try {
            if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                params.put("uin", mEditTextIIN.getText());
                params.put("declarantUin", mEditTextIIN.getText());
                params.put("objectTypeId", Integer.toString(myCurrentObjectType));
                params.put("cadastralNumber", mCadastralNumber.getText().toString());
            } else {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                Log.e("address", Long.toString(mAddressId));
                Log.e("house", mHouse.getText().toString());
                params.put("uin", mEditTextIIN.getText());
                params.put("declarantUin", mEditTextIIN.getText());
                params.put("objectTypeId", Integer.toString(myCurrentObjectType));
                params.put("address", Long.toString(mAddressId));
                params.put("house", mHouse.getText());
                params.put("housing", mHousing.getText());
                params.put("apartment", mApartment.getText());
                params.put("garage", mGarage.getText().toString());
                params.put("countryHouse", mCottage.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Returns the identity number field with leading and trailing whitespace trimmed.
     */
    @Override
    public String getIIN() {
        return mEditTextIIN.getText().toString().trim();
    }
}
