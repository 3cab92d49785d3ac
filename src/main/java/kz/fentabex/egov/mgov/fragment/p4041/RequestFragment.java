/*
 * Builds a request form where the user enters a child's IIN, picks a purpose and a reason, and
 * attaches a realty object that the signing button then submits. Typing a 12-character child IIN
 * looks the person up through UserData.getPersons, and a found person triggers
 * ZagsData.checkChild; only a positive check sets mFoundedAktRecord. The declarant branch decides
 * how the realty is found: an owner searches their own estates by region (a radio list) or by RKA
 * (first hit), while a non-owner builds an address in a drill-down dialog and checks it against
 * the owner's IIN. Every search lands in the shared fields ownerRealties and selectedRealty, and
 * isFormValid recomputes the sign button's enabled state after each change. getParamsForEDS turns
 * that state into the JSON that the signing button sends.
 */
package kz.fentabex.egov.mgov.fragment.p4041;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.EstatesData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.logic.ZagsData;
import kz.fentabex.egov.mgov.model.AddressDictionary;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.rn.ObjectInfoType;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the radio buttons and search buttons, and as the signing
 * button's source of payload and validation.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    private ButtonSignService signButton;
    /**
     * Holds the checked radio button id, which is also an index into ownerRealties because
     * fillRegionList gives the buttons ids 0..n-1; -1 means nothing is chosen.
     */
    private int estateId = -1;

    private TextView mActRecordNotFoundTextView, mRealtySuccessTextView, mOwnerFioTextView, mOwnerRealtyRKATextView, mOwnerRKATextView, fioTextView;
    private CustomDialog mSelectRegionDialog, mRegistrationPurposeDialog, mRegistrationReasonDialog, mSelectAddressDialog;
    private MGOVPicker mRegistrationPurposePicker, mRegistrationReasonPicker, mRegionPicker, mAddressPicker;
    /**
     * Replaced by the response of each realty search and emptied in place by clearRealty.
     */
    private ArrayList<ObjectInfoType> ownerRealties;

    /**
     * Radio buttons built from the latest region search, one per returned realty, in response
     * order.
     */
    private RadioButton[] _listOfEstate = null;
    private RadioButton mNotOwnerRadioButton, mOwnerRadioButton, mOwnerSearchRegionRadioButton, mOwnerSearchRKAButton;
    private RadioGroup radioGroupEstate, mDeclarantTypeRadioGroup;
    private LinearLayout mOwnerSearchLayout, mOwnerSelectRealtyLayout, mNotOwnerSelectRealtyLayout;
    private EditText mFlatEditText, mHouseEditText, mIinEditText, mOwnerRKAEditText, mOwnerUINEditText, mBlockEditText;
    /**
     * mPurposeItem and mTargetItem hold the value-array entries at the index of the chosen label;
     * mRegionCode is the chosen region id as text; mAddressGeonimCode is the id of the last
     * address level picked.
     */
    private String mPurposeItem, mTargetItem, mRegionCode, mAddressGeonimCode, mAddressText;
    private ButtonWithLoader ownerRKAButton, realtyCheckButton;

    /**
     * The realty sent in the payload; null keeps the form invalid. It comes from the checked radio
     * button, or from the first result of an RKA or address search.
     */
    private ObjectInfoType selectedRealty;

    /**
     * Records which branch the user is in; it decides the payload fields in getParamsForEDS and
     * whether isFormValid also demands a region code.
     */
    private enum RequestTypeEnum {
        OWNER_HIMSELF_BY_REGION, OWNER_HIMSELF_BY_RKA, NOT_OWNER;
    }

    /**
     * Stays null until a declarant or search-type radio button is clicked.
     */
    private RequestTypeEnum requestType;

    private ProgressDialog mWaitingProgressBar;
    /**
     * Set to false on every child IIN edit and set to true only by a positive answer from
     * findActRecord.
     */
    private Boolean mFoundedAktRecord;

    /**
     * Tags passed to getPerson to pick which name view its result fills.
     */
    private int CHILD_IIN = 0;
    private int OWNER_IIN = 1;

    /**
     * Standard fragment factory that carries the arguments bundle.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each view creation builds fresh dialogs, so pickers bound below never reuse a dialog
        // from an earlier view.
        mSelectRegionDialog = new CustomDialog(getActivity(), 2);
        mRegistrationPurposeDialog = new CustomDialog(getActivity(), 2);
        mRegistrationReasonDialog = new CustomDialog(getActivity(), 2);
        mSelectAddressDialog = new CustomDialog(getActivity(), 2);
        View rootView = inflater.inflate(R.layout.fragment_service_40_41_request, container, false);
        mIinEditText = (EditText) rootView.findViewById(R.id.iin_edittext);
        mOwnerRKAEditText = (EditText) rootView.findViewById(R.id.owner_rka_edit_text);
        mHouseEditText = (EditText) rootView.findViewById(R.id.p40_08_address_house_edit_text);
        mFlatEditText = (EditText) rootView.findViewById(R.id.p40_08_address_flat_edit_text);
        mBlockEditText = (EditText) rootView.findViewById(R.id.p40_08_address_block_edit_text);
        mOwnerUINEditText = (EditText) rootView.findViewById(R.id.owner_uin_edit_text);
        fioTextView = (TextView) rootView.findViewById(R.id.child_name_textView);
        mActRecordNotFoundTextView = (TextView) rootView.findViewById(R.id.actrecord_notfound_textView);
        mOwnerRealtyRKATextView = (TextView) rootView.findViewById(R.id.owner_realty_by_rka_text_view);
        mOwnerRKATextView = (TextView) rootView.findViewById(R.id.owner_search_by_rka_text_view);
        mRealtySuccessTextView = (TextView) rootView.findViewById(R.id.realty_success_text_view);
        mOwnerFioTextView = (TextView) rootView.findViewById(R.id.owner_fio_text_view);
        mRegistrationPurposePicker = (MGOVPicker) rootView.findViewById(R.id.registration_purpose_picker);
        mRegionPicker = (MGOVPicker) rootView.findViewById(R.id.region_picker);
        mAddressPicker = (MGOVPicker) rootView.findViewById(R.id.reg_address_picker);
        ownerRKAButton = (ButtonWithLoader) rootView.findViewById(R.id.owner_rka_search_button);
        ownerRKAButton.setOnClickListener(this);
        realtyCheckButton = (ButtonWithLoader) rootView.findViewById(R.id.realty_check_button);
        realtyCheckButton.setOnClickListener(this);
        signButton = (ButtonSignService) rootView.findViewById(R.id.sign_button);
        // Registers this fragment as the provider of params and validation for the signing button,
        // together with the service prefix and title.
        signButton.setCallback(this, getServicePrefix(), getActionBarTitle());
        mRegistrationPurposePicker.bindDialog(mRegistrationPurposeDialog);
        // Labels and stored values live in two parallel arrays: picking the label at position 2
        // stores the value at index 2, so both arrays must keep the same order and length.
        final String[] purposes = getResources().getStringArray(R.array.service_4041_purposeofarrivalvalues_array);
        mRegistrationPurposeDialog.setItems(purposes, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mRegistrationPurposePicker.setText(purposes[position]);
                mPurposeItem = getResources().getStringArray(R.array.service_4041_purposeofarrivalvalues_array_values)[position];
                // Revalidates right after the value is stored, so the sign button reflects the new
                // choice.
                isFormValid();
                mRegistrationPurposeDialog.dismiss();
            }
        });
        mRegistrationReasonPicker = (MGOVPicker) rootView.findViewById(R.id.registration_reason_picker);
        mRegistrationReasonPicker.bindDialog(mRegistrationReasonDialog);
        final String[] targetReasons = getResources().getStringArray(R.array.p40_08_target_array);
        mRegistrationReasonDialog.setItems(targetReasons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mRegistrationReasonPicker.setText(targetReasons[position]);
                mTargetItem = getResources().getStringArray(R.array.p40_08_target_array_values)[position];
                isFormValid();
                mRegistrationReasonDialog.dismiss();
            }
        });
        // Used only when the region list cannot be loaded: closing the error dialog leaves the
        // screen.
        CustomDialogClosingListener regionDialogClosingListener = new CustomDialogClosingListener();
        mRegionPicker.bindDialog(mSelectRegionDialog);
        mRegionPicker.setEnabled(true);
        // Starts loading the region dictionary as soon as the view is built, not when the picker
        // is first opened.
        fillRegionList(mSelectRegionDialog, regionDialogClosingListener);

        radioGroupEstate = (RadioGroup) rootView.findViewById(R.id.radioGroupEstate);
        radioGroupEstate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The group reports -1 when no button is checked; that case is skipped so estateId
                // never indexes ownerRealties with -1.
                if (group.getCheckedRadioButtonId() != -1) {
                    estateId = group.getCheckedRadioButtonId();
                    // Works because each button's id equals its position in the search response,
                    // e.g. checking the second of three buttons gives id 1 and
                    // ownerRealties.get(1).
                    selectedRealty = ownerRealties.get(estateId);
                    isFormValid();
                }
            }
        });

        mDeclarantTypeRadioGroup = (RadioGroup) rootView.findViewById(R.id.declarant_type_radio_group);
        mOwnerRadioButton = (RadioButton) rootView.findViewById(R.id.owner_radio_button);
        mOwnerRadioButton.setOnClickListener(this);
        mNotOwnerRadioButton = (RadioButton) rootView.findViewById(R.id.not_owner_radio_button);
        mNotOwnerRadioButton.setOnClickListener(this);

        mOwnerSearchRegionRadioButton = (RadioButton) rootView.findViewById(R.id.region_radio_button);
        mOwnerSearchRegionRadioButton.setOnClickListener(this);
        mOwnerSearchRKAButton = (RadioButton) rootView.findViewById(R.id.rka_radio_button);
        mOwnerSearchRKAButton.setOnClickListener(this);
        mOwnerSearchLayout = (LinearLayout) rootView.findViewById(R.id.owner_realty_search_layout);
        mOwnerSelectRealtyLayout = (LinearLayout) rootView.findViewById(R.id.owner_realty_select_layout);
        mNotOwnerSelectRealtyLayout = (LinearLayout) rootView.findViewById(R.id.not_owner_realty_search_layout);

        mIinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the old not-found note and drops the act-record flag before
                // revalidating, so the sign button turns off until the new IIN passes both
                // lookups.
                mActRecordNotFoundTextView.setVisibility(View.GONE);
                mFoundedAktRecord = false;
                isFormValid();

                // Only a full 12-character IIN starts a lookup; shorter or longer text just hides
                // the earlier name.
                if (mIinEditText.getText().toString().length() == 12) {
                    getPerson(mIinEditText.getText().toString(), CHILD_IIN);
                } else {
                    fioTextView.setVisibility(View.GONE);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The owner IIN lookup only shows the owner's name; it does not take part in isFormValid.
        mOwnerUINEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (mOwnerUINEditText.getText().toString().length() == 12) {
                    getPerson(mOwnerUINEditText.getText().toString(), OWNER_IIN);
                } else {
                    mOwnerFioTextView.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mAddressPicker.bindDialog(mSelectAddressDialog);
        mAddressPicker.setEnabled(true);
        mSelectAddressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each opening of the address dialog restarts the drill-down at the top level: a
                // null parent is sent as id 0, with an empty label prefix.
                getAddresses((CustomDialog) dialog, null, "");
            }
        });

        return rootView;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P40_41.get();
    }

    /**
     * Shows a blocking progress dialog, looks up the trimmed IIN and writes the result into the
     * child or owner name view chosen by personType. Only a found child goes on to the act-record
     * check.
     */
    private void getPerson(String iin, final int personType) {

        mWaitingProgressBar = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        UserData.getPersons(getContext(), getServicePrefix(), iin.trim(), new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort response) {
                mWaitingProgressBar.dismiss();
                // The progress dialog is dismissed first; if the fragment has lost its activity,
                // the views are left alone.
                if (getActivity() == null)
                    return;
                if (response != null) {

                    if (personType == CHILD_IIN) {

                        // Joins last, first and middle names, skipping any that are null, e.g.
                        // last "A", first null, middle "B" gives "A B".
                        fioTextView.setText((response.name.lastName == null ? "" : response.name.lastName + " ") + (response.name.firstName == null ? "" : response.name.firstName + " ") + (response.name.middleName == null ? "" : response.name.middleName));


                        fioTextView.setTextColor(getActivity().getResources().getColor(R.color.personal_dossier_green));
                        fioTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_check_sucess, 0);
                        fioTextView.setVisibility(View.VISIBLE);

                        // Chaining here means the act-record check runs only for a child IIN that
                        // resolved to a person.
                        findActRecord();
                    } else {
                        mOwnerFioTextView.setText((response.name.lastName == null ? "" : response.name.lastName + " ") + (response.name.firstName == null ? "" : response.name.firstName + " ") + (response.name.middleName == null ? "" : response.name.middleName));


                        mOwnerFioTextView.setTextColor(getActivity().getResources().getColor(R.color.personal_dossier_green));
                        mOwnerFioTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_check_sucess, 0);
                        mOwnerFioTextView.setVisibility(View.VISIBLE);

                    }
                } else {
                    // A null response is shown the same way as a failed request: a red "no
                    // results" with an error icon.
                    if (personType == CHILD_IIN) {
                        fioTextView.setText(getActivity().getResources().getString(R.string.no_results));
                        fioTextView.setTextColor(getActivity().getResources().getColor(R.color.personal_dossier_red));
                        fioTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_check_error, 0);
                        fioTextView.setVisibility(View.VISIBLE);

                    } else {
                        mOwnerFioTextView.setText(getActivity().getResources().getString(R.string.no_results));
                        mOwnerFioTextView.setTextColor(getActivity().getResources().getColor(R.color.personal_dossier_red));
                        mOwnerFioTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_check_error, 0);
                        mOwnerFioTextView.setVisibility(View.VISIBLE);

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mWaitingProgressBar.dismiss();
                if (getActivity() == null)
                    return;

                // Request failures reuse the not-found display for whichever person was being
                // looked up.
                if (personType == CHILD_IIN) {
                    fioTextView.setText(getActivity().getResources().getString(R.string.no_results));

                    fioTextView.setTextColor(getActivity().getResources().getColor(R.color.personal_dossier_red));
                    fioTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_check_error, 0);
                    fioTextView.setVisibility(View.VISIBLE);
                } else {
                    mOwnerFioTextView.setText(getActivity().getResources().getString(R.string.no_results));
                    mOwnerFioTextView.setTextColor(getActivity().getResources().getColor(R.color.personal_dossier_red));
                    mOwnerFioTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_check_error, 0);
                    mOwnerFioTextView.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Checks the text currently in the child IIN field, not the value passed to getPerson. Only a
     * true answer enables the form; null or false leaves mFoundedAktRecord false.
     */
    private void findActRecord() {

        mWaitingProgressBar = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        ZagsData.checkChild(getActivity(), getServicePrefix(), mIinEditText.getText().toString(), new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                mWaitingProgressBar.dismiss();
                if (getActivity() == null)
                    return;

                // Both null and false count as "no record", so the sign button stays off.
                if (response == null || !response) {
                    mActRecordNotFoundTextView.setVisibility(View.VISIBLE);
                    mActRecordNotFoundTextView.setText(getActivity().getResources().getString(R.string.p4041_aktrecord_not_found));
                    mActRecordNotFoundTextView.setTextColor(getActivity().getResources().getColor(R.color.personal_dossier_red));
                } else {
                    mFoundedAktRecord = true;
                    mActRecordNotFoundTextView.setVisibility(View.GONE);
                    isFormValid();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mWaitingProgressBar.dismiss();
                if (getActivity() == null)
                    return;

                // A failed request shows a technical-error note instead of not-found; the flag
                // stays false.
                mActRecordNotFoundTextView.setVisibility(View.VISIBLE);
                mActRecordNotFoundTextView.setText(getActivity().getResources().getString(R.string.tech_error));
                mActRecordNotFoundTextView.setTextColor(getActivity().getResources().getColor(R.color.personal_dossier_red));

            }
        });
    }

    @Override
    public void onClick(View view) {

        // Each branch resets or shows its own controls and sets requestType, which later steers
        // the payload and validation.
        switch (view.getId()) {
            case R.id.not_owner_radio_button:
                // Clears any realty found through the other branch, so a switch of declarant type
                // never submits a stale object.
                clearRealty();
                mOwnerSearchLayout.setVisibility(View.GONE);
                mNotOwnerSelectRealtyLayout.setVisibility(View.VISIBLE);
                requestType = RequestTypeEnum.NOT_OWNER;
                break;
            case R.id.owner_radio_button:
                clearRealty();
                mOwnerSearchLayout.setVisibility(View.VISIBLE);
                mNotOwnerSelectRealtyLayout.setVisibility(View.GONE);

                // requestType follows whichever search-type radio is already checked; if neither
                // is checked, it keeps its previous value.
                if (mOwnerSearchRegionRadioButton.isChecked())
                    requestType = RequestTypeEnum.OWNER_HIMSELF_BY_REGION;

                if (mOwnerSearchRKAButton.isChecked())
                    requestType = RequestTypeEnum.OWNER_HIMSELF_BY_RKA;
                break;

            case R.id.owner_rka_search_button:

                // The RKA search drops the current selection and the region radio list first, then
                // sends {"rca": text} with the signed-in user's IIN as declarant.
                ownerRKAButton.toggleLoader(true);
                JSONObject addresByRKAJSObject = new JSONObject();

                estateId = -1;
                selectedRealty = null;
                try {
                    radioGroupEstate.removeAllViews();
                    addresByRKAJSObject.put("rca", mOwnerRKAEditText.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                searchRealtyByRegion(addresByRKAJSObject, getIIN(), new Response.Listener<ArrayList<ObjectInfoType>>() {
                    @Override
                    public void onResponse(ArrayList<ObjectInfoType> response) {
                        ownerRealties = response;
                        ownerRKAButton.toggleLoader(false);
                        if (getActivity() == null)
                            return;
                        // Only the first result is used; its location is shown so the user can see
                        // which object was matched.
                        if (response != null && !response.isEmpty()) {
                            selectedRealty = ownerRealties.get(0);
                            mOwnerRealtyRKATextView.setText(selectedRealty.getLocation());
                            isFormValid();
                        } else {
                            // An empty or null result leaves selectedRealty null, so the form
                            // stays invalid behind the not-found dialog.
                            CustomDialog alertDialog = new CustomDialog(getActivity(), 2);
                            alertDialog.setTitle(R.string.data_not_found_404);
                            alertDialog.setMessage(R.string.data_not_found);
                            alertDialog.show();
                        }
                    }
                });
                break;

            case R.id.realty_check_button:

                // The address check hides the old success note and clears the selection before
                // sending a new search.
                realtyCheckButton.toggleLoader(true);
                mRealtySuccessTextView.setVisibility(View.GONE);

                JSONObject addresByAdressJSObject = new JSONObject();

                estateId = -1;
                selectedRealty = null;
                try {

                    // Builds an addressType with geonimCode and buildingNumber, adding flatNumber
                    // and corpusNumber only when typed, e.g. house "12", block "3", empty flat
                    // sends only geonimCode, buildingNumber "12" and corpusNumber "3".
                    JSONObject addressType = new JSONObject();
                    addressType.put("geonimCode", mAddressGeonimCode);
                    addressType.put("buildingNumber", mHouseEditText.getText().toString().trim());
                    if (StringUtils.isNotEmpty(mFlatEditText.getText().toString()))
                        addressType.put("flatNumber", mFlatEditText.getText().toString().trim());

                    if (StringUtils.isNotEmpty(mBlockEditText.getText().toString()))
                        addressType.put("corpusNumber", mBlockEditText.getText().toString().trim());

                    addresByAdressJSObject.put("addressType", addressType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Unlike the owner searches, this one sends the owner's IIN from the form as
                // declarant, not the signed-in user's.
                searchRealtyByRegion(addresByAdressJSObject, mOwnerUINEditText.getText().toString().trim(), new Response.Listener<ArrayList<ObjectInfoType>>() {
                    @Override
                    public void onResponse(ArrayList<ObjectInfoType> response) {
                        ownerRealties = response;
                        realtyCheckButton.toggleLoader(false);
                        if (getActivity() == null)
                            return;

                        if (response != null && !response.isEmpty()) {
                            selectedRealty = ownerRealties.get(0);
                            // After a match, every address input and the check button are locked,
                            // so the verified address cannot drift from selectedRealty;
                            // clearRealty unlocks them.
                            mAddressPicker.setEnabled(false);
                            mHouseEditText.setEnabled(false);
                            mFlatEditText.setEnabled(false);
                            mBlockEditText.setEnabled(false);
                            mOwnerUINEditText.setEnabled(false);
                            realtyCheckButton.setEnabled(false);
                            mRealtySuccessTextView.setVisibility(View.VISIBLE);
                            isFormValid();
                        } else {
                            CustomDialog alertDialog = new CustomDialog(getActivity(), 2);
                            alertDialog.setTitle(R.string.data_not_found_404);
                            alertDialog.setMessage(R.string.data_not_found);
                            alertDialog.show();

                        }
                    }
                });
                break;

            case R.id.region_radio_button:
                // Region search mode: shows the region picker, hides and empties the RKA controls
                // and result text, and clears the realty.
                mRegionPicker.setVisibility(View.VISIBLE);
                mOwnerRealtyRKATextView.setVisibility(View.GONE);
                mOwnerRealtyRKATextView.setText("");
                clearRealty();
                mOwnerRKAEditText.setVisibility(View.GONE);
                mOwnerRKATextView.setVisibility(View.GONE);
                ownerRKAButton.setVisibility(View.GONE);
                requestType = RequestTypeEnum.OWNER_HIMSELF_BY_REGION;
                break;

            case R.id.rka_radio_button:
                // RKA search mode: hides the region picker and the region radio list, shows the
                // RKA input and button, and clears the realty.
                mRegionPicker.setVisibility(View.GONE);
                mRegionPicker.setText("");
                clearRealty();
                mOwnerRKAEditText.setVisibility(View.VISIBLE);
                mOwnerRKATextView.setVisibility(View.VISIBLE);
                ownerRKAButton.setVisibility(View.VISIBLE);
                mOwnerRealtyRKATextView.setVisibility(View.VISIBLE);
                mOwnerSelectRealtyLayout.setVisibility(View.GONE);
                requestType = RequestTypeEnum.OWNER_HIMSELF_BY_RKA;
                break;

            default:
                break;
        }
    }

    @Override
    public JSONObject getParamsForEDS() {

        JSONObject paramsObj = new JSONObject();

        try {

            // The whole realty is serialized with Gson and stored as a JSON string under "estate",
            // not as a nested object.
            String selectedEstate = new Gson().toJson(selectedRealty);

            paramsObj.put("address", selectedRealty.getLocation());
            paramsObj.put("arrivalPurpose", mPurposeItem);
            paramsObj.put("reasonCode", mTargetItem);

            paramsObj.put("declarantUin", getIIN());
            paramsObj.put("childIin", mIinEditText.getText().toString());
            // Owner branches mark OWNER and add searchType and the serialized estate; the region
            // branch also adds the region code. NOT_OWNER sends the owner's IIN and has no
            // searchType or estate.
            switch (requestType){

                case OWNER_HIMSELF_BY_REGION:
                    paramsObj.put("ownership", "OWNER");
                    paramsObj.put("searchType", "REGION");
                    paramsObj.put("region", mRegionCode);
                    paramsObj.put("rca", selectedRealty.getRka());
                    // org.json removes a key when put is given null, so owner payloads carry no
                    // ownerUin key at all.
                    paramsObj.put("ownerUin", null);
                    paramsObj.put("estate", selectedEstate);
                    break;
                case OWNER_HIMSELF_BY_RKA:
                    paramsObj.put("ownership", "OWNER");
                    paramsObj.put("searchType", "RCA");
                    paramsObj.put("rca", selectedRealty.getRka());
                    paramsObj.put("ownerUin", null);
                    paramsObj.put("estate", selectedEstate);
                    break;
                case NOT_OWNER:
                    paramsObj.put("ownership", "NOTOWNER");
                    paramsObj.put("rca", selectedRealty.getRka());
                    paramsObj.put("ownerUin", mOwnerUINEditText.getText().toString().trim());
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsObj;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // All three signing methods submit the same payload.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {

        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        // The declarant IIN is the signed-in user's, read from shared preferences rather than from
        // the form.
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public boolean isFormValid() {

        signButton.setEnabled(false);

        if (mIinEditText.getText().toString().length() != 12 || !mFoundedAktRecord || mPurposeItem == null || "".equals(mPurposeItem)
                || mTargetItem == null || "".equals(mTargetItem))
            return false;

        if (selectedRealty == null)
            return false;

        if (requestType == RequestTypeEnum.OWNER_HIMSELF_BY_REGION && mRegionCode == null) {
            return false;
        }
        signButton.setEnabled(true);

        return true;
    }

    /**
     * Loads the region dictionary into the dialog, with a loader on the close button while the
     * request runs. Picking a region starts an estate search and fills radioGroupEstate with the
     * results.
     */
    private void fillRegionList(final CustomDialog dialog, final CustomDialogClosingListener regionDialogClosingListener) {
        dialog.clearContentView();

        dialog.getCloseButton().toggleLoader(true);

        DictionaryData.getAddresses(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<AddressDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AddressDictionary> response) {

                if (getActivity() == null)
                    return;

                dialog.getCloseButton().toggleLoader(false);
                // With no regions, the picker is disabled and the error dialog's close handler
                // leaves the screen.
                if (response == null || response.size() == 0) {
                    GlobalUtils.showErrorDialog(getString(R.string.profile_not_found), getActivity(), regionDialogClosingListener);
                    mRegionPicker.setEnabled(false);
                    dialog.dismiss();
                    return;
                }

                // The dialog gets its own copy of the response list.
                dialog.setItems(new ArrayList<AddressDictionary>(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Object object = parent.getItemAtPosition(position);
                        AddressDictionary addressDictionary = (AddressDictionary) object;
                        mRegionPicker.setText(addressDictionary.toString());
                        // The region code is stored before the search, so isFormValid can see it
                        // once a realty is checked.
                        mRegionCode = String.valueOf(addressDictionary.getId());
                        dialog.getCloseButton().toggleLoader(true);
                        mOwnerSelectRealtyLayout.setVisibility(View.VISIBLE);

                        JSONObject addresByRegionJSObject = new JSONObject();

                        // Drops the earlier selection and radio buttons, so results from the
                        // previous region cannot stay selected.
                        estateId = -1;
                        selectedRealty = null;
                        try {
                            radioGroupEstate.removeAllViews();
                            addresByRegionJSObject.put("regionCode", mRegionCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        searchRealtyByRegion(addresByRegionJSObject, getIIN(), new Response.Listener<ArrayList<ObjectInfoType>>() {
                            @Override
                            public void onResponse(ArrayList<ObjectInfoType> response) {
                                ownerRealties = response;
                                dialog.getCloseButton().toggleLoader(false);
                                if (getActivity() == null)
                                    return;
                                if (response == null || response.isEmpty()) {
                                    CustomDialog alertDialog = new CustomDialog(getActivity(), 2);
                                    alertDialog.setTitle(R.string.data_not_found_404);
                                    alertDialog.setMessage(R.string.data_not_found);
                                    alertDialog.show();

                                    return;
                                }

                                // Ids are set to list positions; the onCheckedChanged handler
                                // relies on this to index ownerRealties.
                                _listOfEstate = new RadioButton[response.size()];

                                for (int i = 0; i < response.size(); i++) {
                                    _listOfEstate[i] = new RadioButton(getActivity());
                                    _listOfEstate[i].setText(response.get(i).getLocation());
                                    _listOfEstate[i].setId(i);
                                    radioGroupEstate.addView(_listOfEstate[i]);
                                }

                                // The region dialog closes after results arrive only in region
                                // mode; otherwise it stays open.
                                if (requestType == RequestTypeEnum.OWNER_HIMSELF_BY_REGION) {
                                    mSelectRegionDialog.dismiss();
                                }

                                radioGroupEstate.setVisibility(View.VISIBLE);

                            }
                        });
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the picker is disabled and the HTTP error handler gets the same
                // closing listener, so dismissing it leaves the screen.
                if (getActivity() == null)
                    return;

                dialog.getCloseButton().toggleLoader(false);
                mRegionPicker.setEnabled(false);
                GlobalUtils.handleHttpError(getActivity(), error, regionDialogClosingListener);
            }
        });
    }

    /**
     * Resets every piece of realty and address state and re-enables the inputs locked by a
     * successful address check. Ends with isFormValid, so the sign button turns off.
     */
    private void clearRealty() {
        estateId = -1;
        selectedRealty = null;
        mRegionCode = null;
        mAddressGeonimCode = null;
        mAddressText = null;
        mRegionPicker.setText("");
        mAddressPicker.setText("");
        mHouseEditText.setText("");
        mFlatEditText.setText("");
        mBlockEditText.setText("");
        mAddressPicker.setEnabled(true);
        mHouseEditText.setEnabled(true);
        mFlatEditText.setEnabled(true);
        mBlockEditText.setEnabled(true);
        mOwnerUINEditText.setEnabled(true);
        realtyCheckButton.setEnabled(true);
        radioGroupEstate.removeAllViews();

        // Empties the list in place, so the list object last returned by a search is left empty as
        // well.
        if (ownerRealties != null && !ownerRealties.isEmpty())
            ownerRealties.clear();

        isFormValid();
    }

    /**
     * The shared request for all three realty searches, each passing its own success listener. The
     * error path stops all three loaders because it does not know which search started it, then
     * shows a server-fault dialog if the fragment is still attached.
     */
    private void searchRealtyByRegion(JSONObject object, String declarantUin, Response.Listener<ArrayList<ObjectInfoType>> listener) {
        EstatesData.getDeclarantEstates(getActivity(), getServicePrefix(), declarantUin, object, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                realtyCheckButton.toggleLoader(false);
                ownerRKAButton.toggleLoader(false);
                mSelectRegionDialog.getCloseButton().toggleLoader(false);
                if (getActivity() == null)
                    return;
                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
            }
        });
    }

    /**
     * Drills down one address level per pick: it fetches the children of the picked entry (id 0 at
     * the top) and adds that entry's label and ", " to prefix. When a pick has no children, that
     * entry is taken as the final address.
     */
    private void getAddresses(final CustomDialog dialog, final AddressDictionary address, final String prefix) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getAddress(getActivity(), (address == null ? 0 : address.getId()), getServicePrefix(), new Response.Listener<ArrayList<AddressDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AddressDictionary> response) {
                // An empty child list means the previous pick was the last level: its id becomes
                // the geonim code and prefix becomes the shown text.
                if (response.size() == 0) {
                    StringBuilder str = new StringBuilder(prefix);
                    // Removes only the last comma, keeping the space after it, e.g. "A, B, "
                    // (length 6) loses index 4 and becomes "A, B ".
                    str.delete(str.length() - 2, str.length() - 1);
                    mAddressText = str.toString();
                    mAddressGeonimCode = String.valueOf(address.getId());
                    mAddressPicker.setText(mAddressText);
                    dialog.dismiss();
                } else {
                    dialog.setItems(new ArrayList<AddressDictionary>(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Object object = parent.getItemAtPosition(position);
                            AddressDictionary addressDictionary = (AddressDictionary) object;
                            // Recurses with the picked entry as the new parent, reusing the same
                            // dialog for the next level.
                            getAddresses(dialog, addressDictionary, prefix + addressDictionary.toString() + ", ");
                        }
                    });
                }
                // Turned off in both branches, after the list is filled or the dialog is
                // dismissed.
                dialog.toggleDataLoading(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure, the address text is cleared and the dialog closed; the geonim code
                // is left unchanged.
                mAddressText = null;
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Close handler for region-loading errors: it dismisses the dialog and triggers back
     * navigation, leaving the form.
     */
    private class CustomDialogClosingListener implements CustomDialog.OnCloseClickListener {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().onBackPressed();
        }
    }
}
