/*
 * Collects a property address and looks up the matching object for the service with prefix P22_02.
 * The user picks a form kind (room, building or land) with a radio group, walks a chain of address
 * dialogs and fills in the form; the next button then sends the lookup. The address dialog is
 * driven by three request methods that hand off to each other: RequestAddress descends from root
 * code 1 and passes to RequestArea. RequestArea passes to RequestStreet, whose empty answer stores
 * mArea and mStreet and restarts the chain. Room types load alongside the addresses, and the outer
 * flipper stays on child 0 until both the room types and the first address list have arrived. A
 * valid submission opens SearchFragment with the server's answer.
 */
package kz.fentabex.egov.mgov.fragment.s2202;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RealStateAddressData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.AddressInformation;
import kz.fentabex.egov.mgov.model.BuldingDictionary;
import kz.fentabex.egov.mgov.model.RoomTypes;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment {

    // set once the addresses and the room types have been loaded
    private boolean mHasAddress = false;
    /**
     * mHasData is set by requestData and mHasAddress by every successful RequestAddress answer,
     * and whichever load finishes second moves mViewFlipperGlobal to child 1. Neither flag is ever
     * reset, so later address reloads never move the flipper back to child 0.
     */
    private boolean mHasData = false;

    /**
     * Only attaches the given bundle as the fragment's arguments; callers build the bundle
     * themselves.
     */
    public static RequestFragment newInstance(Bundle fragmentArguments) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    /**
     * Form kinds whose ordinals are the child indexes of mViewFlipper. The ordinal is used to show
     * a form, and getStatusFromValue turns the displayed index back into a form kind.
     */
    public enum FormIdentifiers {
        ROOM_FORM(0),
        BUILDING_FORM(1),
        LAND_FORM(2);

        private int mFormId;

        FormIdentifiers(int itemId) {
            mFormId = itemId;
        }

        /**
         * Matches on ordinal, not on mFormId; the ids given above equal the ordinals, so both give
         * the same result. Any unmatched value falls back to ROOM_FORM: for example, 1 gives
         * BUILDING_FORM, while 7 or -1 give ROOM_FORM.
         */
        public static FormIdentifiers getStatusFromValue(int statusCode) {
            FormIdentifiers statusToReturn = FormIdentifiers.ROOM_FORM;
            for (FormIdentifiers status : FormIdentifiers.values()) {
                if (status.ordinal() == statusCode) {
                    statusToReturn = status;
                    break;
                }
            }
            return statusToReturn;
        }
    }

    /**
     * Administrative unit id and street id as decimal strings. They are filled only when
     * RequestStreet gets an empty list, and they are cleared by removeAllTextWatchers once the
     * address picker exists. isFormValid treats either one being empty as no address chosen.
     */
    private String mArea = "";
    private String mStreet = "";

    //---------------------------------------
    private CustomDialog mRoomTypeCustomDialog;
    /**
     * Room-form controls sit inside R.id.room_layout and are looked up through it; the room type
     * picker opens mRoomTypeCustomDialog, which requestData fills.
     */
    private MGOVPicker mRoomTypePicker;
    private EditText mHouseNumberEditText;
    private EditText mRoomBlockNumberEditText;
    private EditText mHousingNumberEditText;
    private EditText mRoomNumberEditText;

    private TextView mRoomTypeWarningTextView;
    private TextView mHouseNumberWarningTextView;
    private TextView mRoomBlockNumberWarningTextView;
    private TextView mHousingNumberWarningTextView;
    private TextView mRoomNumberWarningTextView;
    private RoomFormTextWatcher mRoomFormTextWatcher;
    /**
     * Code of the room type last picked in the dialog, sent as roomCode; it stays 0 until a pick
     * is made.
     */
    private long mRoomCode;
    //---------------------------------------
    private EditText mBuildingNumberEditText;
    private EditText mBuildingHouseNumberEditText;
    private EditText mBuildingBlockNumberEditText;

    private TextView mBuildingNumberWarningTextView;
    private TextView mBuildingHousingNumberWarningTextView;
    private TextView mBuildingBlockNumberWarningTextView;
    private BuildingFormTextWatcher mBuildingFormTextWatcher;
    //---------------------------------------
    private EditText mPropertyNumberEditText;
    private EditText mCadastralNumberEditText;

    private TextView mPropertyNumberWarningTextView;
    private TextView mCadastralNumberWarningTextView;
    private LandFormTextWatcher mLandFormTextWatcher;
    //---------------------------------------
    private ViewFlipper mViewFlipper;
    /**
     * Shows a loader while SendRequest waits; both the success and the error listener turn it off
     * again.
     */
    private ButtonWithLoader mNextButton;

    private CustomDialog mSelectAddressCustomDialog;
    /**
     * Opens the address dialog, and after the street stage it shows the label of the last picked
     * item.
     */
    private MGOVPicker mSelectAddressPicker;
    private TextView mSelectAddressWarningTextView;
    /**
     * Item last picked in the RequestAddress stage. Its id is the parent code for RequestArea and
     * RequestStreet, and it becomes mArea when the chain ends.
     */
    private AddressInformation mLastAddress;
    //---------------------------------------
    private ViewFlipper mViewFlipperGlobal;

    /*****************************************************************************************************************/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All three forms are wired before the room button is checked, because the radio listener
        // calls removeAllTextWatchers, which touches every form's fields. mSelectAddressPicker is
        // still null when that first check runs, so the address reset inside removeAllTextWatchers
        // is skipped at that point.
        View view = inflater.inflate(R.layout.fragment_service_22_02_request, container, false);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);

        mViewFlipperGlobal = (ViewFlipper) view.findViewById(R.id.view_flipper_global);
        mViewFlipperGlobal.setDisplayedChild(0);


        // The room form is the one shown first, so its watcher is attached right away; the other
        // watchers are attached only when their form is chosen.
        mRoomFormTextWatcher = new RoomFormTextWatcher();

        mRoomTypeCustomDialog = new CustomDialog(getActivity(), 2);
        mRoomTypePicker = (MGOVPicker) view.findViewById(R.id.room_layout).findViewById(R.id.room_type_picker);
        mRoomTypePicker.bindDialog(mRoomTypeCustomDialog);
        mRoomTypePicker.addTextChangedListener(mRoomFormTextWatcher);
        mHouseNumberEditText = (EditText) view.findViewById(R.id.room_layout).findViewById(R.id.house_number_edit_text);
        mHouseNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
        mRoomBlockNumberEditText = (EditText) view.findViewById(R.id.room_layout).findViewById(R.id.room_block_number_edit_text);
        mRoomBlockNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
        mHousingNumberEditText = (EditText) view.findViewById(R.id.room_layout).findViewById(R.id.housing_number_edit_text);
        mHousingNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
        mRoomNumberEditText = (EditText) view.findViewById(R.id.room_layout).findViewById(R.id.room_number_edit_text);
        mRoomNumberEditText.addTextChangedListener(mRoomFormTextWatcher);

        mRoomTypeWarningTextView = (TextView) view.findViewById(R.id.room_layout).findViewById(R.id.type_of_room_warning_text_view);
        mHouseNumberWarningTextView = (TextView) view.findViewById(R.id.room_layout).findViewById(R.id.house_number_warning_text_view);
        mRoomBlockNumberWarningTextView = (TextView) view.findViewById(R.id.room_layout).findViewById(R.id.room_block_number_warning_text_view);
        mHousingNumberWarningTextView = (TextView) view.findViewById(R.id.room_layout).findViewById(R.id.housing_number_warning_text_view);
        mRoomNumberWarningTextView = (TextView) view.findViewById(R.id.room_layout).findViewById(R.id.room_number_warning_text_view);

        mBuildingFormTextWatcher = new BuildingFormTextWatcher();
        mBuildingNumberEditText = (EditText) view.findViewById(R.id.building_number_edit_text);
        mBuildingNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);
        mBuildingHouseNumberEditText = (EditText) view.findViewById(R.id.building_housing_number_edit_text);
        mBuildingHouseNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);
        mBuildingBlockNumberEditText = (EditText) view.findViewById(R.id.building_block_number_edit_text);
        mBuildingBlockNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);

        mBuildingNumberWarningTextView = (TextView) view.findViewById(R.id.building_number_warning_text_view);
        mBuildingHousingNumberWarningTextView = (TextView) view.findViewById(R.id.building_housing_number_warning_text_view);
        mBuildingBlockNumberWarningTextView = (TextView) view.findViewById(R.id.building_block_number_warning_text_view);

        mLandFormTextWatcher = new LandFormTextWatcher();
        mPropertyNumberEditText = (EditText) view.findViewById(R.id.property_number_edit_text);
        mPropertyNumberEditText.addTextChangedListener(mLandFormTextWatcher);
        mCadastralNumberEditText = (EditText) view.findViewById(R.id.cadastral_number_edit_text);
        mCadastralNumberEditText.addTextChangedListener(mLandFormTextWatcher);

        mPropertyNumberWarningTextView = (TextView) view.findViewById(R.id.property_number_warning_text_view);
        mCadastralNumberWarningTextView = (TextView) view.findViewById(R.id.cadastral_number_warning_text_view);

        RadioGroup formOptionsRadioGroup = (RadioGroup) view.findViewById(R.id.real_state_address_radio_group);
        formOptionsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int itemId) {
                // Each branch first detaches every watcher, so no field ever holds the same
                // watcher twice, and then attaches only the shown form's watcher.
                // removeAllTextWatchers also clears the chosen address once the picker exists, so
                // after switching forms the address has to be picked again.
                switch (itemId) {
                    case R.id.room_radio_button: {
                        // set view of the room form
                        mViewFlipper.setDisplayedChild(FormIdentifiers.ROOM_FORM.ordinal());

                        // prepare text watchers for the room form
                        removeAllTextWatchers();
                        mRoomTypePicker.addTextChangedListener(mRoomFormTextWatcher);
                        mHouseNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
                        mRoomBlockNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
                        mHousingNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
                        mRoomNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
                        break;
                    }
                    case R.id.building_radio_button: {
                        // set view of the building form
                        mViewFlipper.setDisplayedChild(FormIdentifiers.BUILDING_FORM.ordinal());

                        // prepare text watchers for the building form
                        removeAllTextWatchers();
                        mBuildingNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);
                        mBuildingHouseNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);
                        mBuildingBlockNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);
                        break;
                    }
                    case R.id.land_radio_button: {
                        // set view of the land form
                        mViewFlipper.setDisplayedChild(FormIdentifiers.LAND_FORM.ordinal());

                        // prepare text watchers for the land form
                        removeAllTextWatchers();
                        mPropertyNumberEditText.addTextChangedListener(mLandFormTextWatcher);
                        mCadastralNumberEditText.addTextChangedListener(mLandFormTextWatcher);
                        break;
                    }
                }
            }
        });
        // Selecting the room button here keeps mViewFlipper's child and the attached watchers in
        // step with the radio state.
        formOptionsRadioGroup.check(R.id.room_radio_button);

        mNextButton = (ButtonWithLoader) view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFormValid runs every check instead of stopping at the first failure, so all
                // the missing-field warnings appear at once; only a fully valid form is sent.
                if (isFormValid()){
                    SendRequest();
                }
            }
        });

        // Room types are requested in parallel with the root address list requested below; the two
        // answers can arrive in either order.
        requestData();

        mSelectAddressWarningTextView = (TextView)view.findViewById(R.id.select_address_warning_text_view);
        mSelectAddressCustomDialog = new CustomDialog(getActivity(), 2);
        mSelectAddressPicker = (MGOVPicker)view.findViewById(R.id.room_type_picker);
        mSelectAddressPicker.bindDialog(mSelectAddressCustomDialog);
        // Closing the address dialog restarts the chain from the root, so any partial descent is
        // dropped.
        mSelectAddressCustomDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestAddress(1, 0);
                mSelectAddressCustomDialog.dismiss();
            }
        });
        // Loads the top-level address list: parent code 1 at depth 0.
        RequestAddress(1, 0);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels queued requests by the service prefix, so Volley delivers no callbacks for them.
        // The getActivity() checks in the listeners cover answers that are handled after the
        // fragment has detached.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        // Besides detaching watchers, this clears the address picker text and mArea and mStreet.
        removeAllTextWatchers();
    }

    @Override
    public String getServicePrefix() {
        // SendRequest passes the same value to the search, and onDestroyView cancels requests by
        // it.
        return ServicePrefixEnum.P22_02.get();
    }

    /*****************************************************************************************************************/

    private void SendRequest() {
        // Builds the request body from the form currently shown in mViewFlipper. Every form sends
        // atUnitId and geonimId from the chosen address, plus a number field. Optional fields are
        // sent as JSONObject.NULL when empty, so the key is present with a JSON null instead of an
        // empty string. A JSONException is only printed, and the call still goes out with the keys
        // put so far.
        mNextButton.toggleLoader(true);

        JSONObject params = new JSONObject();
        try {
            switch (FormIdentifiers.getStatusFromValue(mViewFlipper.getDisplayedChild())) {
                case ROOM_FORM: {
                    params.put("atUnitId", mArea);
                    params.put("geonimId", mStreet);
                    params.put("number", mHouseNumberEditText.getText().toString());
                    params.put("partComplexNumber", mRoomBlockNumberEditText.getText().toString().isEmpty()?
                            JSONObject.NULL : mRoomBlockNumberEditText.getText().toString());
                    params.put("partBuildingNumber", mHousingNumberEditText.getText().toString().isEmpty()?
                            JSONObject.NULL : mHousingNumberEditText.getText().toString());
                    // The long is sent as a string; for example, 12 becomes "12".
                    params.put("roomCode", String.valueOf(mRoomCode));
                    params.put("roomNumber",mRoomNumberEditText.getText().toString());

                    break;
                }
                case BUILDING_FORM: {
                    params.put("atUnitId", mArea);
                    params.put("geonimId", mStreet);
                    // For this form, only the building number is sent, beside the address ids.
                    params.put("number", mBuildingNumberEditText.getText().toString());
                    break;
                }
                case LAND_FORM: {
                    params.put("atUnitId", mArea);
                    params.put("geonimId", mStreet);
                    params.put("number", mPropertyNumberEditText.getText().toString());
                    params.put("cadastreNumber", mCadastralNumberEditText.getText().toString().isEmpty()?
                            JSONObject.NULL : mCadastralNumberEditText.getText().toString());
                    break;
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // The form kind goes along with the body, and it is read again on success to tell
        // SearchFragment which form was used.
        RealStateAddressData.findAddressableRoom(getActivity(), ServicePrefixEnum.P22_02.get(),
                FormIdentifiers.getStatusFromValue(mViewFlipper.getDisplayedChild()),
                params,
                new Response.Listener<BuldingDictionary>() {
                    @Override
                    public void onResponse(BuldingDictionary response) {
                        // A response without rca is treated like a null response and shows a
                        // technical error.
                        if (response != null && response.rca != null) {
                            mNextButton.toggleLoader(false);
                            // The fragment is added to the back stack, so Back returns to this
                            // fragment.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, SearchFragment.newInstance(new Bundle(), getServicePrefix(), response, FormIdentifiers.getStatusFromValue(mViewFlipper.getDisplayedChild())))
                                    .addToBackStack(null).commit();

                        } else {
                            mNextButton.toggleLoader(false);

                            GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNextButton.toggleLoader(false);

                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Hides a room field's warning as soon as that field's text changes; only afterTextChanged
     * does any work.
     */
    private class RoomFormTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The changed Editable is matched to its field by comparing its hash code with each
            // field's current text. The block and housing fields are not required, so changes
            // there hide nothing.
            if (editable.hashCode() == mRoomTypePicker.getText().hashCode()) {
                mRoomTypeWarningTextView.setVisibility(View.GONE);
            }
            else if (editable.hashCode() == mHouseNumberEditText.getText().hashCode()) {
                mHouseNumberWarningTextView.setVisibility(View.GONE);
            }
            else if (editable.hashCode() == mRoomNumberEditText.getText().hashCode()) {
                mRoomNumberWarningTextView.setVisibility(View.GONE);
            }
        }
    }

    private class BuildingFormTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the building number is required, so only its warning is hidden.
            if (editable.hashCode() == mBuildingNumberEditText.getText().hashCode()) {
                mBuildingNumberWarningTextView.setVisibility(View.GONE);
            }
        }
    }

    private class LandFormTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the property number is required; the cadastral number is optional and is sent
            // as null when empty.
            if (editable.hashCode() == mPropertyNumberEditText.getText().hashCode()) {
                mPropertyNumberWarningTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes a warning visible for each missing required field and returns false if any is missing.
     * The watchers hide the field warnings again as text changes, and RequestStreet hides the
     * address warning. The required fields depend on the shown form: room needs a type, a house
     * number and a room number; building needs its number; land needs a property number.
     */
    private boolean isFormValid() {
        boolean isValid = true;

        // Either id being empty means the address chain has not reached its end since the last
        // reset.
        if (mArea.isEmpty() || mStreet.isEmpty()) {
            mSelectAddressWarningTextView.setVisibility(View.VISIBLE);
            isValid = false;
        }

        switch (FormIdentifiers.getStatusFromValue(mViewFlipper.getDisplayedChild())) {
            case ROOM_FORM: {
                if (mRoomTypePicker.getText().toString().isEmpty()) {
                    mRoomTypeWarningTextView.setVisibility(View.VISIBLE);
                    isValid = false;
                }
                if (mHouseNumberEditText.getText().toString().isEmpty()) {
                    mHouseNumberWarningTextView.setVisibility(View.VISIBLE);
                    isValid = false;
                }
                if (mRoomNumberEditText.getText().toString().isEmpty()) {
                    mRoomNumberWarningTextView.setVisibility(View.VISIBLE);
                    isValid = false;
                }
                break;
            }
            case BUILDING_FORM: {
                if (mBuildingNumberEditText.getText().toString().isEmpty()) {
                    mBuildingNumberWarningTextView.setVisibility(View.VISIBLE);
                    isValid = false;
                }
                break;
            }
            case LAND_FORM: {
                if (mPropertyNumberEditText.getText().toString().isEmpty()) {
                    mPropertyNumberWarningTextView.setVisibility(View.VISIBLE);
                    isValid = false;
                }
                break;
            }
        }
        return isValid;
    }

    /**
     * Also clears the chosen address, except while mSelectAddressPicker is not yet assigned.
     * Removing a watcher that a field does not hold changes nothing, so all three forms' fields
     * are cleared no matter which form was shown.
     */
    private void removeAllTextWatchers() {
        if (mSelectAddressPicker != null) {
            mSelectAddressPicker.setText("");
            mArea = "";
            mStreet = "";
        }

        mRoomTypePicker.removeTextChangedListener(mRoomFormTextWatcher);
        mHouseNumberEditText.removeTextChangedListener(mRoomFormTextWatcher);
        mRoomBlockNumberEditText.removeTextChangedListener(mRoomFormTextWatcher);
        mHousingNumberEditText.removeTextChangedListener(mRoomFormTextWatcher);
        mRoomNumberEditText.removeTextChangedListener(mRoomFormTextWatcher);

        mBuildingNumberEditText.removeTextChangedListener(mBuildingFormTextWatcher);
        mBuildingHouseNumberEditText.removeTextChangedListener(mBuildingFormTextWatcher);
        mBuildingBlockNumberEditText.removeTextChangedListener(mBuildingFormTextWatcher);

        mPropertyNumberEditText.removeTextChangedListener(mLandFormTextWatcher);
        mCadastralNumberEditText.removeTextChangedListener(mLandFormTextWatcher);
    }

    /*****************************************************************************************************************/

    private void requestData() {

        // Loads room types into the room-type dialog and keeps the picker disabled until they
        // arrive. A picked item sets the picker label and mRoomCode. A null answer shows a
        // technical error and leaves the picker disabled and the dialog loading. A network error
        // also disables the picker, and it finishes the activity when the error dialog is closed.
        mRoomTypeCustomDialog.toggleDataLoading(true);
        mRoomTypePicker.setEnabled(false);

        RealStateAddressData.getRoomTypes(getActivity(), getServicePrefix(), new Response.Listener<RoomTypes[]>() {
            @Override
            public void onResponse(RoomTypes[] response) {
                // The fragment may be detached when the answer arrives; getActivity() is then null
                // and no view is touched.
                if (getActivity() == null) {
                    return;
                }
                if(response==null){
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                    return;
                }

                mHasData = true;

                mRoomTypePicker.setEnabled(true);

                // Moves to child 1 only if the address list has already arrived; otherwise
                // RequestAddress does it.
                if (mHasAddress && mHasData)
                    mViewFlipperGlobal.setDisplayedChild(1);

                mRoomTypeCustomDialog.toggleDataLoading(false);
                mRoomTypeCustomDialog.setItems(new ArrayList<RoomTypes>(Arrays.asList(response)), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        RoomTypes type = (RoomTypes) adapterView.getItemAtPosition(i);
                        mRoomTypePicker.setText(type.toString());
                        mRoomCode = type.code;
                        mRoomTypeCustomDialog.dismiss();
                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                mRoomTypeCustomDialog.toggleDataLoading(false);
                mRoomTypeCustomDialog.dismiss();
                mRoomTypePicker.setEnabled(false);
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

    /*****************************************************************************************************************/

    private void RequestAddress(final int parentCode, final int depth) {
        // First stage of the address chain: lists the children of parentCode, with depth counting
        // the picks made in this stage. Picking an item stores it in mLastAddress and asks for its
        // children at depth + 1. When the list comes back empty, or depth is above 1, the chain
        // moves on to RequestArea from mLastAddress. Example: root (1, 0), pick A gives (A, 1),
        // which shows A's children; pick B gives (B, 2), and since 2 > 1, RequestArea(B, "B")
        // starts.
        mSelectAddressCustomDialog.toggleDataLoading(true);
        mSelectAddressPicker.setEnabled(false);

        RealStateAddressData.getAddresses(getActivity(), getServicePrefix(), String.valueOf(parentCode), new Response.Listener<AddressInformation[]>() {
            @Override
            public void onResponse(AddressInformation[] response) {
                if (getActivity() == null) {
                    return;
                }
                if(response==null){
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                    return;
                }

                mHasAddress = true;

                if (mHasAddress && mHasData)
                    mViewFlipperGlobal.setDisplayedChild(1);

                mSelectAddressPicker.setEnabled(true);
                mSelectAddressCustomDialog.toggleDataLoading(false);

                // The items below are still set in this case; RequestArea's answer arrives later
                // and replaces them.
                if (response.length == 0 || depth>1) {
                    RequestArea((int) mLastAddress.id, mLastAddress.toString());
                }

                mSelectAddressCustomDialog.setItems(new ArrayList<AddressInformation>(Arrays.asList(response)), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        mLastAddress = (AddressInformation) adapterView.getItemAtPosition(i);
                        RequestAddress((int) mLastAddress.id, depth + 1);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                mSelectAddressCustomDialog.toggleDataLoading(false);
                // Unlike requestData's error path, the picker stays enabled here; the activity is
                // still finished once the error dialog is closed.
                mSelectAddressPicker.setEnabled(true);
                mSelectAddressCustomDialog.dismiss();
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
     * Second stage: asks getAddressesArea for items under fromCode, with an empty second code and
     * the flag true; prevStep carries the label of the last picked item. Picking an item descends
     * with that item's id and label. An empty list hands over to RequestStreet, with mLastAddress
     * as the fixed parent and fromCode as the starting code. Any error shows it and resets the
     * chain to the root.
     */
    private void RequestArea(final int fromCode, final String prevStep) {
        mSelectAddressCustomDialog.toggleDataLoading(true);
        mSelectAddressPicker.setEnabled(false);

        RealStateAddressData.getAddressesArea(getActivity(), getServicePrefix(), String.valueOf(fromCode), "", true, new Response.Listener<AddressInformation[]>() {
            @Override
            public void onResponse(AddressInformation[] response) {
                if (getActivity() == null) {
                    return;
                }
                mSelectAddressPicker.setEnabled(true);
                mSelectAddressCustomDialog.toggleDataLoading(false);

                // The items below are still set here; RequestStreet's answer arrives later and
                // replaces them.
                if (response.length == 0) {
                    RequestStreet((int) mLastAddress.id, fromCode, prevStep);
                }

                mSelectAddressCustomDialog.setItems(new ArrayList<AddressInformation>(Arrays.asList(response)), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        AddressInformation address = (AddressInformation) adapterView.getItemAtPosition(i);
                        RequestArea((int) address.id, address.toString());
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                mSelectAddressCustomDialog.toggleDataLoading(false);
                mSelectAddressPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);
                mSelectAddressCustomDialog.dismiss();
                // Restarting from the root keeps the dialog from being left on a failed step.
                RequestAddress(1, 0);
            }
        });
    }

    /**
     * Last stage: lists items under parentCode from prevCode with the flag false, and descends on
     * each pick while parentCode stays the same. An empty list ends the chain: the last picked
     * label goes into the picker, mLastAddress's id becomes mArea and prevCode becomes mStreet.
     * Example: mLastAddress has id 5, and picking item 42 labelled S returns an empty list, so
     * mArea is "5", mStreet is "42" and the picker shows S.
     */
    private void RequestStreet(final int parentCode, final int prevCode, final String prevStep) {
        mSelectAddressCustomDialog.toggleDataLoading(true);
        mSelectAddressPicker.setEnabled(false);

        RealStateAddressData.getAddressesArea(getActivity(), getServicePrefix(), String.valueOf(parentCode), String.valueOf(prevCode), false, new Response.Listener<AddressInformation[]>() {
            @Override
            public void onResponse(AddressInformation[] response) {
                if (getActivity() == null) {
                    return;
                }
                mSelectAddressPicker.setEnabled(true);
                mSelectAddressCustomDialog.toggleDataLoading(false);

                if (response.length == 0) {
                    mSelectAddressCustomDialog.dismiss();
                    mSelectAddressPicker.setText(prevStep);
                    // Reloads the root list, so the next time the dialog opens it starts from the
                    // top, while the chosen address stays in mArea and mStreet.
                    RequestAddress(1, 0);

                    mArea = String.valueOf((int)mLastAddress.id);
                    mStreet = String.valueOf(prevCode);

                    // Clears the warning that isFormValid showed while no address was chosen.
                    mSelectAddressWarningTextView.setVisibility(View.GONE);
                }

                mSelectAddressCustomDialog.setItems(new ArrayList<AddressInformation>(Arrays.asList(response)), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        AddressInformation address = (AddressInformation) adapterView.getItemAtPosition(i);
                        // parentCode is carried unchanged, so only the starting code and the label
                        // move down with each pick.
                        RequestStreet(parentCode, (int) address.id, address.toString());
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                mSelectAddressCustomDialog.toggleDataLoading(false);
                mSelectAddressPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);
                mSelectAddressCustomDialog.dismiss();
                RequestAddress(1, 0);
            }
        });
    }
}
