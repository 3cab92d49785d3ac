/*
 * A form screen that collects six coded choices and one piece of real estate, then builds the
 * request payload that the sign button submits. Each of the six choices is picked from a list
 * dialog and stored as the code at the same position in a parallel values array. Once all six are
 * set, the declarant-type radios appear. The chosen type (owner searching by region, owner
 * searching by RKA code, or not the owner) decides how estates are searched, and every route goes
 * through searchRealtyByRegion. The route sets requestType and selectedRealty, which isFormValid
 * and getParamsForEDS read later. Switching routes calls clearRealty, so a realty found by one
 * route never carries over into another.
 */
package kz.fentabex.egov.mgov.fragment.s4008;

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
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.AddressDictionary;
import kz.fentabex.egov.mgov.model.rn.ObjectInfoType;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the radio and search buttons, and as both the sign callback
 * and the form validator for ButtonSignService.
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher,
        View.OnClickListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    /**
     * The six warning labels sit under their pickers; isFormValid shows each one while its code is
     * still null.
     */
    TextView registrationPurposeWarning;

    TextView categoryWarning;

    TextView educationLevelWarning;

    TextView specialityWarning;

    TextView civilStatusWarning;

    TextView registrationTargetWarning;

    /**
     * Kept hidden by fillAllFields until all six dictionary codes are chosen.
     */
    RadioGroup declarantTypeGroup;

    /**
     * Filled at runtime with one radio button per estate from the region search; each button's id
     * equals its index in ownerRealties.
     */
    RadioGroup estateGroup;

    TextView declarantTypeText;

    RadioButton notOwnerRadioButton;

    RadioButton regionRadioButton;

    RadioButton rkaRadioButton;

    /**
     * Panels switched by onClick: the owner search panel, the estate list shown after a region
     * pick, and the address search panel for a non-owner.
     */
    LinearLayout ownerRealtySearchLayout;

    LinearLayout ownerRealtySelectLayout;

    LinearLayout notOwnerRealtySearchLayout;

    /**
     * Enabled only once a realty is selected, and disabled again by clearRealty.
     */
    ButtonSignService signButton;

    RadioButton ownerRadioButton;

    TextView ownerSearchByRkaText;

    TextView ownerRealtyByRkaText;

    /**
     * Both search buttons show a loader while their request runs, and the response listener turns
     * it off.
     */
    ButtonWithLoader ownerRkaSearchButton;

    TextView realtySuccessText;

    ButtonWithLoader realtyCheckButton;

    EditText ownerRkaEditText;

    EditText houseEditText;

    EditText flatEditText;

    EditText blockEditText;

    /**
     * Used only on the not-owner route, as the uin for the estate search and as ownerUin in the
     * payload.
     */
    EditText ownerUinEditText;

    /**
     * Radio buttons built for the last region search; rebuilt on every successful search.
     */
    private RadioButton[] _listOfEstate = null;
    /**
     * Index of the checked estate radio in ownerRealties; -1 means none is chosen and is reset
     * before every search.
     */
    private int estateId = -1;

    /**
     * One dialog per picker; each is bound to its picker in onCreateView and given its items or
     * loader there.
     */
    CustomDialog purposeDialog;
    CustomDialog categoryDialog;
    CustomDialog educationDialog;
    CustomDialog specialityDialog;
    CustomDialog marriageDialog;
    CustomDialog targetDialog;
    CustomDialog regionDialog;
    CustomDialog addressDialog;

    MGOVPicker purposePicker;

    MGOVPicker categoryPicker;

    MGOVPicker educationLevelPicker;

    MGOVPicker specialityPicker;

    MGOVPicker civilStatusPicker;

    MGOVPicker registrationTargetPicker;

    MGOVPicker regionPicker;

    MGOVPicker regAddressPicker;

    /**
     * The estate that will be submitted; isFormValid returns false while it is null, and
     * getParamsForEDS reads its location and RKA.
     */
    private ObjectInfoType selectedRealty;
    /**
     * Result list of the most recent estate search, whatever route issued it; clearRealty empties
     * it in place.
     */
    private ArrayList<ObjectInfoType> ownerRealties;
    /**
     * Codes taken from the *_values arrays at the same position as the text shown in the picker;
     * null until chosen.
     */
    private String mPurposeItem;
    private String mCategoryItem;
    private String mEducationItem;
    private String mSpecialityItem;
    private String mMarriageItem;
    private String mTargetItem;
    /**
     * Id of the chosen region as a string; required by isFormValid only on the region route.
     */
    private String mRegionCode;
    /**
     * Id of the deepest address level reached in the address dialog, sent as geonimCode in the
     * not-owner search.
     */
    private String mAddressGeonimCode;
    private String mAddressText;
    /**
     * Null until a declarant-type or search-type radio is clicked; chooses the branch in
     * getParamsForEDS.
     */
    private RequestTypeEnum requestType;

    /**
     * Standard fragment factory; the arguments bundle is attached before the framework creates the
     * view.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up every view, then wires each picker to its dialog. The region list starts loading
     * right away, and the address dialog loads its root level each time it is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_40_08_request, container, false);

        registrationPurposeWarning = (TextView) view.findViewById(R.id.registration_purpose_warning_text_view);
        categoryWarning = (TextView) view.findViewById(R.id.category_warning_text_view);
        educationLevelWarning = (TextView) view.findViewById(R.id.education_level_warning_text_view);
        specialityWarning = (TextView) view.findViewById(R.id.speciality_warning_text_view);
        civilStatusWarning = (TextView) view.findViewById(R.id.civil_status_warning_text_view);
        registrationTargetWarning = (TextView) view.findViewById(R.id.registration_target_warning_text_view);
        declarantTypeText = (TextView) view.findViewById(R.id.declarant_type_text_view);
        ownerSearchByRkaText = (TextView) view.findViewById(R.id.owner_search_by_rka_text_view);
        ownerRealtyByRkaText = (TextView) view.findViewById(R.id.owner_realty_by_rka_text_view);
        realtySuccessText = (TextView) view.findViewById(R.id.realty_success_text_view);
        ownerRkaEditText = (EditText) view.findViewById(R.id.owner_rka_edit_text);
        houseEditText = (EditText) view.findViewById(R.id.p40_08_address_house_edit_text);
        flatEditText = (EditText) view.findViewById(R.id.p40_08_address_flat_edit_text);
        blockEditText = (EditText) view.findViewById(R.id.p40_08_address_block_edit_text);
        ownerUinEditText = (EditText) view.findViewById(R.id.owner_uin_edit_text);

        purposeDialog = new CustomDialog(getActivity(), 2);
        categoryDialog = new CustomDialog(getActivity(), 2);
        educationDialog = new CustomDialog(getActivity(), 2);
        specialityDialog = new CustomDialog(getActivity(), 2);
        marriageDialog = new CustomDialog(getActivity(), 2);
        targetDialog = new CustomDialog(getActivity(), 2);
        regionDialog = new CustomDialog(getActivity(), 2);
        addressDialog = new CustomDialog(getActivity(), 2);

        purposePicker = (MGOVPicker) view.findViewById(R.id.registration_purpose_picker);
        categoryPicker = (MGOVPicker) view.findViewById(R.id.category_picker);
        educationLevelPicker = (MGOVPicker) view.findViewById(R.id.education_level_picker);
        specialityPicker = (MGOVPicker) view.findViewById(R.id.speciality_picker);
        civilStatusPicker = (MGOVPicker) view.findViewById(R.id.civil_status_picker);
        registrationTargetPicker = (MGOVPicker) view.findViewById(R.id.registration_target_picker);
        regionPicker = (MGOVPicker) view.findViewById(R.id.region_picker);
        regAddressPicker = (MGOVPicker) view.findViewById(R.id.reg_address_picker);

        signButton = (ButtonSignService) view.findViewById(R.id.sign_button);
        // The fragment is passed twice, once as the sign callback and once as the form validator,
        // along with the service prefix and the action bar title.
        signButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());

        ownerRkaSearchButton = (ButtonWithLoader) view.findViewById(R.id.owner_rka_search_button);
        ownerRkaSearchButton.setOnClickListener(this);
        realtyCheckButton = (ButtonWithLoader) view.findViewById(R.id.realty_check_button);
        realtyCheckButton.setOnClickListener(this);
        declarantTypeGroup = (RadioGroup) view.findViewById(R.id.declarant_type_radio_group);
        ownerRadioButton = (RadioButton) view.findViewById(R.id.owner_radio_button);
        ownerRadioButton.setOnClickListener(this);
        notOwnerRadioButton = (RadioButton) view.findViewById(R.id.not_owner_radio_button);
        notOwnerRadioButton.setOnClickListener(this);
        regionRadioButton = (RadioButton) view.findViewById(R.id.region_radio_button);
        regionRadioButton.setOnClickListener(this);
        rkaRadioButton = (RadioButton) view.findViewById(R.id.rka_radio_button);
        rkaRadioButton.setOnClickListener(this);
        ownerRealtySearchLayout = (LinearLayout) view.findViewById(R.id.owner_realty_search_layout);
        ownerRealtySelectLayout = (LinearLayout) view.findViewById(R.id.owner_realty_select_layout);
        notOwnerRealtySearchLayout = (LinearLayout) view.findViewById(R.id.not_owner_realty_search_layout);

        // The same pattern repeats for the six pickers: show the tapped text, store the code at
        // the same position from the matching values array, recheck whether the declarant type can
        // appear, then close the dialog. Each display array and its values array must have the
        // same length and order.
        purposePicker.bindDialog(purposeDialog);
        purposePicker.setEnabled(true);
        purposeDialog.setTitle(R.string.service_p40_08_registration_purpose_label);
        purposeDialog.setItems(R.array.p40_08_purpose_array, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long l) {
                String itemValue = a.getItemAtPosition(position).toString();
                purposePicker.setText(itemValue);
                // The display array and the values array share positions, so choosing item 2
                // stores element 2 of p40_08_purpose_array_values.
                mPurposeItem = getResources().getStringArray(R.array.p40_08_purpose_array_values)[position];
                // Called after every pick, so the declarant-type radios appear as soon as the
                // sixth of the six codes is set.
                fillAllFields();
                purposeDialog.dismiss();
            }
        });

        categoryPicker.bindDialog(categoryDialog);
        categoryPicker.setEnabled(true);
        categoryDialog.setTitle(R.string.service_p40_08_category_label);
        categoryDialog.setItems(R.array.p40_08_category_array, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long l) {
                String itemValue = a.getItemAtPosition(position).toString();
                categoryPicker.setText(itemValue);
                mCategoryItem = getResources().getStringArray(R.array.p40_08_category_array_values)[position];
                fillAllFields();
                categoryDialog.dismiss();
            }
        });

        educationLevelPicker.bindDialog(educationDialog);
        educationLevelPicker.setEnabled(true);
        educationDialog.setTitle(R.string.service_p40_08_education_level_label);
        educationDialog.setItems(R.array.p40_08_education_array, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long l) {
                String itemValue = a.getItemAtPosition(position).toString();
                educationLevelPicker.setText(itemValue);
                mEducationItem = getResources().getStringArray(R.array.p40_08_education_array_values)[position];
                fillAllFields();
                educationDialog.dismiss();
            }
        });

        specialityPicker.bindDialog(specialityDialog);
        specialityPicker.setEnabled(true);
        specialityDialog.setTitle(R.string.service_p40_08_speciality_label);
        specialityDialog.setItems(R.array.p40_08_speciality_array, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long l) {
                String itemValue = a.getItemAtPosition(position).toString();
                specialityPicker.setText(itemValue);
                mSpecialityItem = getResources().getStringArray(R.array.p40_08_speciality_array_values)[position];
                fillAllFields();
                specialityDialog.dismiss();
            }
        });

        civilStatusPicker.bindDialog(marriageDialog);
        civilStatusPicker.setEnabled(true);
        marriageDialog.setTitle(R.string.service_p40_08_civil_status_label);
        marriageDialog.setItems(R.array.p40_08_marriage_array, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long l) {
                String itemValue = a.getItemAtPosition(position).toString();
                civilStatusPicker.setText(itemValue);
                mMarriageItem = getResources().getStringArray(R.array.p40_08_marriage_array_values)[position];
                fillAllFields();
                marriageDialog.dismiss();
            }
        });

        registrationTargetPicker.bindDialog(targetDialog);
        registrationTargetPicker.setEnabled(true);
        targetDialog.setTitle(R.string.service_p40_08_civil_status_label);
        targetDialog.setItems(R.array.p40_08_target_array, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long l) {
                String itemValue = a.getItemAtPosition(position).toString();
                registrationTargetPicker.setText(itemValue);
                mTargetItem = getResources().getStringArray(R.array.p40_08_target_array_values)[position];
                fillAllFields();
                targetDialog.dismiss();
            }
        });

        // One listener is shared by the region-loading error paths; closing the error dialog
        // leaves the screen.
        CustomDialogClosingListener closingListener = new CustomDialogClosingListener();

        regionPicker.bindDialog(regionDialog);
        regionPicker.setEnabled(true);
        // The region dictionary is requested now, while the view is created, not when the dialog
        // first opens.
        fillRegionList(regionDialog, closingListener);
        estateGroup = (RadioGroup) view.findViewById(R.id.radioGroupEstate);
        estateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // An id of -1 means the group has no checked button, so nothing is selected and
                // the sign button stays as it was.
                if (estateGroup.getCheckedRadioButtonId() == -1)
                {
                    // no radio buttons are checked
                } else
                {
                    // one of the radio buttons is checked
                    signButton.setEnabled(true);
                    // Button ids are the list indexes set in fillRegionList. With three estates
                    // the ids are 0, 1 and 2, so checking the second one sets estateId 1 and picks
                    // ownerRealties.get(1).
                    estateId = estateGroup.getCheckedRadioButtonId();
                    selectedRealty = ownerRealties.get(estateId);
                }
            }
        });

        regAddressPicker.bindDialog(addressDialog);
        regAddressPicker.setEnabled(true);
        // Each time the address dialog opens, the drill-down restarts from the top level: no
        // parent and an empty text prefix.
        addressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getAddresses(((CustomDialog) dialogInterface), null, "");
            }
        });



        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending requests tagged with this service's prefix, so no response arrives
        // after the view is gone; the listeners also return early when the activity is null.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P40_08.get();
    }

    /**
     * Handles the declarant-type radios, the owner search-type radios and both search buttons, all
     * through one switch on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.not_owner_radio_button:
                // Clears any realty found by the owner route before showing the not-owner address
                // panel.
                clearRealty();
                ownerRealtySearchLayout.setVisibility(View.GONE);
                notOwnerRealtySearchLayout.setVisibility(View.VISIBLE);
                requestType = RequestTypeEnum.NOT_OWNER;
                break;
            case R.id.owner_radio_button:
                clearRealty();
                ownerRealtySearchLayout.setVisibility(View.VISIBLE);
                notOwnerRealtySearchLayout.setVisibility(View.GONE);
                // The owner route type follows whichever search-type radio is already checked; if
                // neither is checked, requestType keeps its previous value.
                if (regionRadioButton.isChecked()) {
                    requestType = RequestTypeEnum.OWNER_HIMSELF_BY_REGION;
                }
                if (rkaRadioButton.isChecked()) {
                    requestType = RequestTypeEnum.OWNER_HIMSELF_BY_RKA;
                }
                break;
            case R.id.owner_rka_search_button:
                // RKA route: the loader runs until the response arrives, and the old choice and
                // radio list are cleared so a stale estate cannot be submitted.
                ownerRkaSearchButton.toggleLoader(true);
                final JSONObject paramsRca = new JSONObject();
                estateId = -1;
                selectedRealty = null;

                try {
                    estateGroup.removeAllViews();
                    // The typed RKA text is sent under the key "rca".
                    paramsRca.put("rca", ownerRkaEditText.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The owner searches their own estates, so the uin is the logged-in user's IIN.
                searchRealtyByRegion(paramsRca, getIIN(), new Response.Listener<ArrayList<ObjectInfoType>>() {
                    @Override
                    public void onResponse(final ArrayList<ObjectInfoType> response) {
                        // Stored before the activity check, so ownerRealties matches the latest
                        // response even when the screen has gone.
                        ownerRealties = response;
                        ownerRkaSearchButton.toggleLoader(false);
                        if (getActivity() == null) {
                            return;
                        }
                        if (response != null && !response.isEmpty()) {
                            // On this route no list is shown: the first estate found becomes the
                            // selection and its location is displayed.
                            selectedRealty = ownerRealties.get(0);
                            signButton.setEnabled(true);
                            ownerRealtyByRkaText.setText(selectedRealty.getLocation());
                        } else {
                            final CustomDialog emptyDialog = new CustomDialog(getActivity(), 2);
                            emptyDialog.setTitle(R.string.data_not_found_404);
                            emptyDialog.setMessage(R.string.data_not_found);
                            emptyDialog.show();
                        }
                    }
                });
                break;
            case R.id.realty_check_button:
                // Not-owner route: hides the earlier success label and clears the previous
                // selection before the address search.
                realtyCheckButton.toggleLoader(true);
                realtySuccessText.setVisibility(View.GONE);
                final JSONObject paramsRkaAndAddress = new JSONObject();
                estateId = -1;
                selectedRealty = null;

                try {
                    // Builds the address filter: the geonim code from the address dialog and the
                    // trimmed house number always; flat and corpus numbers only when their fields
                    // are not empty.
                    JSONObject addressTypeObject = new JSONObject();
                    addressTypeObject.put("geonimCode", mAddressGeonimCode);
                    addressTypeObject.put("buildingNumber", houseEditText.getText().toString().trim());
                    if (StringUtils.isNotEmpty(flatEditText.getText().toString()))
                        addressTypeObject.put("flatNumber", flatEditText.getText().toString().trim());
                    if (StringUtils.isNotEmpty(blockEditText.getText().toString()))
                        addressTypeObject.put("corpusNumber", blockEditText.getText().toString().trim());

                    paramsRkaAndAddress.put("addressType", addressTypeObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Here the estates belong to someone else, so the uin is the owner's number typed
                // into the form, not the declarant's IIN.
                searchRealtyByRegion(paramsRkaAndAddress, ownerUinEditText.getText().toString().trim(), new Response.Listener<ArrayList<ObjectInfoType>>() {
                    @Override
                    public void onResponse(final ArrayList<ObjectInfoType> response) {
                        ownerRealties = response;
                        realtyCheckButton.toggleLoader(false);
                        if (getActivity() == null) {
                            return;
                        }
                        if (response != null && !response.isEmpty()) {
                            // The first match is taken, and every address input and the check
                            // button are locked so the confirmed address can no longer be edited;
                            // clearRealty unlocks them.
                            selectedRealty = ownerRealties.get(0);
                            regAddressPicker.setEnabled(false);
                            houseEditText.setEnabled(false);
                            flatEditText.setEnabled(false);
                            blockEditText.setEnabled(false);
                            ownerUinEditText.setEnabled(false);
                            realtyCheckButton.setEnabled(false);
                            realtySuccessText.setVisibility(View.VISIBLE);
                            signButton.setEnabled(true);
                        } else {
                            final CustomDialog emptyDialog = new CustomDialog(getActivity(), 2);
                            emptyDialog.setTitle(R.string.data_not_found_404);
                            emptyDialog.setMessage(R.string.data_not_found);
                            emptyDialog.show();
                        }
                    }
                });
                break;
            // Region route: shows the region picker and hides and empties the RKA controls.
            case R.id.region_radio_button:
                regionPicker.setVisibility(View.VISIBLE);
                ownerRealtyByRkaText.setVisibility(View.GONE);
                ownerRealtyByRkaText.setText("");
                clearRealty();
                ownerRkaEditText.setVisibility(View.GONE);
                ownerSearchByRkaText.setVisibility(View.GONE);
                ownerRkaSearchButton.setVisibility(View.GONE);
                requestType = RequestTypeEnum.OWNER_HIMSELF_BY_REGION;
                break;
            // RKA route: hides and empties the region picker and the estate list panel, and shows
            // the RKA input and its search button.
            case R.id.rka_radio_button:
                regionPicker.setVisibility(View.GONE);
                regionPicker.setText("");
                clearRealty();
                ownerRkaEditText.setVisibility(View.VISIBLE);
                ownerSearchByRkaText.setVisibility(View.VISIBLE);
                ownerRkaSearchButton.setVisibility(View.VISIBLE);
                ownerRealtyByRkaText.setVisibility(View.VISIBLE);
                ownerRealtySelectLayout.setVisibility(View.GONE);
                requestType = RequestTypeEnum.OWNER_HIMSELF_BY_RKA;
                break;
        }

    }

    /**
     * Builds one payload used for every signing method. selectedRealty must be set, which
     * isFormValid checks first. The shared keys come first, then the keys of the chosen route.
     */
    @Override
    public JSONObject getParamsForEDS() {
        JSONObject params = new JSONObject();
        try {
            Gson gson = new Gson();
            // The whole realty object is turned into a JSON string and stored under "estate" as a
            // string value, not as a nested object.
            String jsonRealty = gson.toJson(selectedRealty);
            params.put("address", selectedRealty.getLocation());
            params.put("arrivalPurpose", mPurposeItem);
            params.put("publicCategory", mCategoryItem);
            params.put("levelOfEducation", mEducationItem);
            params.put("specialty", mSpecialityItem);
            params.put("maritalStatus", mMarriageItem);
            params.put("reasonCode", mTargetItem);
            switch (requestType) {
                case OWNER_HIMSELF_BY_REGION:
                    params.put("ownership", "OWNER");
                    params.put("searchType", "REGION");
                    params.put("region", mRegionCode);
                    params.put("rca", selectedRealty.getRka());
                    // With org.json, putting a null value removes the key, so on the owner routes
                    // "ownerUin" is absent from the payload.
                    params.put("ownerUin", null);
                    params.put("estate", jsonRealty);
                    break;
                case OWNER_HIMSELF_BY_RKA:
                    params.put("ownership", "OWNER");
                    params.put("searchType", "RCA");
                    params.put("rca", selectedRealty.getRka());
                    params.put("ownerUin", null);
                    params.put("estate", jsonRealty);
                    break;
                // The not-owner payload has no "estate" or "searchType" keys; it carries the
                // owner's uin from the form instead.
                case NOT_OWNER:
                    params.put("ownership", "NOTOWNER");
                    params.put("rca", selectedRealty.getRka());
                    params.put("ownerUin", ownerUinEditText.getText().toString().trim());
                    break;
            }
            // The declarant is always the logged-in user, whatever the route.
            params.put("declarantUin", getIIN());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The MSign and OTP flows send the same payload as EDS.
     */
    @Override
    public JSONObject getParamsForMSign() {
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    /**
     * Read from shared preferences on each call, so it reflects the currently stored user.
     */
    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * Updates all six warnings before any early return, so missing choices are flagged even when
     * no realty is chosen yet.
     */
    @Override
    public boolean isFormValid() {
        // Each dictionary value not yet chosen shows its warning under its picker.
        registrationPurposeWarning.setVisibility(mPurposeItem == null ? View.VISIBLE : View.GONE);
        categoryWarning.setVisibility(mCategoryItem == null ? View.VISIBLE : View.GONE);
        educationLevelWarning.setVisibility(mEducationItem == null ? View.VISIBLE : View.GONE);
        specialityWarning.setVisibility(mSpecialityItem == null ? View.VISIBLE : View.GONE);
        civilStatusWarning.setVisibility(mMarriageItem == null ? View.VISIBLE : View.GONE);
        registrationTargetWarning.setVisibility(mTargetItem == null ? View.VISIBLE : View.GONE);
        // No realty means invalid, whatever the other fields hold.
        if (selectedRealty == null)
            return false;
        boolean isValid = mPurposeItem != null && mEducationItem != null && mSpecialityItem != null &&
                mCategoryItem != null && mMarriageItem != null && mTargetItem != null;

        // Only the region route also needs a region code; the RKA and not-owner routes do not
        // check it.
        if (requestType == RequestTypeEnum.OWNER_HIMSELF_BY_REGION && mRegionCode == null)
            isValid = false;

        return isValid;
    }

    /**
     * StringUtils.isEmpty treats both null and "" as missing. The codes are only ever set, never
     * cleared, so once the radios appear they stay visible.
     */
    private void fillAllFields() {
        if (!StringUtils.isEmpty(mPurposeItem) && !StringUtils.isEmpty(mCategoryItem) &&
                !StringUtils.isEmpty(mEducationItem) && !StringUtils.isEmpty(mSpecialityItem) &&
                            !StringUtils.isEmpty(mMarriageItem) && !StringUtils.isEmpty(mTargetItem)) {
            declarantTypeGroup.setVisibility(View.VISIBLE);
            declarantTypeText.setVisibility(View.VISIBLE);
        } else {
            declarantTypeGroup.setVisibility(View.GONE);
            declarantTypeText.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the region dictionary into the region dialog. Picking a region starts an estate search
     * whose results become radio buttons in estateGroup. The close button shows a loader while
     * either request runs.
     */
    private void fillRegionList(final CustomDialog customDialog, final CustomDialogClosingListener closingListener) {
        customDialog.clearContentView();
        customDialog.getCloseButton().toggleLoader(true);
        DictionaryData.getAddresses(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<AddressDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AddressDictionary> response) {
                if (getActivity() == null) {
                    return;
                }
                customDialog.getCloseButton().toggleLoader(false);
                // With no regions there is nothing to choose: an error dialog appears whose close
                // leaves the screen, and the picker is disabled.
                if (response == null || response.size() <= 0) {
                    GlobalUtils.showErrorDialog(getString(R.string.profile_not_found), getActivity(), closingListener);
                    regionPicker.setEnabled(false);
                    customDialog.dismiss();
                } else {
                    customDialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> a, final View v, int position, long l) {
                            AddressDictionary address = (AddressDictionary) a.getItemAtPosition(position);
                            regionPicker.setText(address.toString());
                            // The region's dictionary id, as a string, becomes both the search
                            // filter and the value sent as "region".
                            mRegionCode = String.valueOf(address.getId());
                            customDialog.getCloseButton().toggleLoader(true);
                            ownerRealtySelectLayout.setVisibility(View.VISIBLE);

                            // Each region pick clears the previous selection and radio list before
                            // searching again.
                            JSONObject paramsRegion = new JSONObject();
                            estateId = -1;
                            selectedRealty = null;

                            try {
                                estateGroup.removeAllViews();
                                paramsRegion.put("regionCode", mRegionCode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            searchRealtyByRegion(paramsRegion, getIIN(), new Response.Listener<ArrayList<ObjectInfoType>>() {
                                @Override
                                public void onResponse(final ArrayList<ObjectInfoType> response) {
                                    ownerRealties = response;
                                    customDialog.getCloseButton().toggleLoader(false);
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    if (response != null && !response.isEmpty()) {
                                        // One radio button per estate, in response order.
                                        _listOfEstate = new RadioButton[response.size()];

                                        for (int i=0; i<response.size(); i++){
                                            _listOfEstate[i] = new RadioButton(getActivity());
                                            _listOfEstate[i].setText(response.get(i).getLocation());
                                            // The id is set to the loop index so that the checked
                                            // id maps straight back to ownerRealties.
                                            _listOfEstate[i].setId(i);
                                            estateGroup.addView(_listOfEstate[i]);
                                        }
                                        // The dialog closes by itself only on the region route; on
                                        // the other routes it stays open after the list is built.
                                        if (requestType == RequestTypeEnum.OWNER_HIMSELF_BY_REGION) {
                                            regionDialog.dismiss();
                                        }
                                        estateGroup.setVisibility(View.VISIBLE);
                                    } else {
                                        final CustomDialog emptyDialog = new CustomDialog(getActivity(), 2);
                                        emptyDialog.setTitle(R.string.data_not_found_404);
                                        emptyDialog.setMessage(R.string.data_not_found);
                                        emptyDialog.show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the region dictionary fails, the picker is disabled and the shared listener
                // leaves the screen once the error is closed.
                if (getActivity() == null) {
                    return;
                }
                customDialog.getCloseButton().toggleLoader(false);
                regionPicker.setEnabled(false);
                GlobalUtils.handleHttpError(getActivity(), error, closingListener);
            }
        });
    }

    /**
     * Used by all three routes, each with its own filter JSON and uin. The caller's listener gets
     * the estate list. On error, an HTTP error dialog whose close finishes the activity is shown,
     * followed by a server fault dialog.
     */
    private void searchRealtyByRegion(JSONObject params, String uin, Response.Listener<ArrayList<ObjectInfoType>> responseListener) {
        EstatesData.getDeclarantEstates(getActivity(), getServicePrefix(), uin, params, responseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog customDialog) {
                                getActivity().finish();
                            }
                        });
                        GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    }
                });
    }

    /**
     * Drills down the address tree one level per pick. Each tap fetches the children of the tapped
     * item, starting from id 0 when there is no parent, and adds the item's text plus ", " to the
     * prefix. When a level comes back empty, the last tapped item is the final address.
     */
    private void getAddresses(final CustomDialog dialog, final AddressDictionary parentAddress, final String addressPrefix) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getAddress(getActivity(), parentAddress != null ? parentAddress.getId() : 0L, getServicePrefix(), new Response.Listener<ArrayList<AddressDictionary>>() {
            @Override
            public void onResponse(ArrayList<AddressDictionary> response) {
                if (response.size() == 0) {
                    // The delete range covers one character, the comma before the trailing space:
                    // picking A and then B gives the prefix "A, B, ", which becomes "A, B ", and
                    // B's id becomes the geonim code.
                    StringBuilder address = new StringBuilder(addressPrefix);
                    address.delete(address.length() - 2, address.length() - 1);
                    mAddressText = address.toString();
                    mAddressGeonimCode = String.valueOf(parentAddress.getId());
                    regAddressPicker.setText(mAddressText);
                    dialog.dismiss();
                } else {
                    dialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                            AddressDictionary addressItem = (AddressDictionary) adapterView.getItemAtPosition(i);
                            // Recurses into the same dialog, so the list is replaced in place
                            // instead of opening a new dialog.
                            getAddresses(dialog, addressItem, addressPrefix + addressItem.toString() + ", ");
                        }
                    });
                }
                // Runs after both branches, so the loader is hidden whether the dialog closed or
                // shows a new level.
                dialog.toggleDataLoading(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the address text is cleared and the dialog closes; the geonim code
                // keeps any earlier value.
                mAddressText = null;
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Resets all realty state shared by the three routes: the selection, region, address, typed
     * fields and radio list. It unlocks the inputs that a successful address check locked, and
     * disables signing until a new realty is chosen.
     */
    private void clearRealty() {
        estateId = -1;
        selectedRealty = null;
        mRegionCode = null;
        mAddressGeonimCode = null;
        mAddressText = null;
        regionPicker.setText("");
        regAddressPicker.setText("");
        houseEditText.setText("");
        flatEditText.setText("");
        blockEditText.setText("");
        // Empties the list object itself, which is the same list the last search response
        // delivered.
        if (ownerRealties != null && !ownerRealties.isEmpty())
            ownerRealties.clear();
        estateGroup.removeAllViews();
        regAddressPicker.setEnabled(true);
        houseEditText.setEnabled(true);
        flatEditText.setEnabled(true);
        blockEditText.setEnabled(true);
        ownerUinEditText.setEnabled(true);
        realtyCheckButton.setEnabled(true);
        signButton.setEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * The three ways of finding the realty; set in onClick and read by isFormValid,
     * getParamsForEDS and the region search listener.
     */
    private enum RequestTypeEnum {
        OWNER_HIMSELF_BY_REGION, OWNER_HIMSELF_BY_RKA, NOT_OWNER
    }

    /**
     * Closes the dialog and then navigates back, leaving the form when the region list cannot be
     * used.
     */
    private class CustomDialogClosingListener implements CustomDialog.OnCloseClickListener {
        @Override
        public void onClick(CustomDialog customDialog) {
            customDialog.dismiss();
            getActivity().onBackPressed();
        }
    }

}
