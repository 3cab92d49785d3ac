/*
 * Runs a two-step application form and submits it as a service request. Step one collects a region
 * picked by walking down a province hierarchy, an address found by an rca code or typed by hand,
 * phones, an email, and an optional spouse IIN that the server checks and that may require a
 * marriage certificate. Continue reveals step two, where health certificates, spouse health
 * certificates and diplomas are picked through FileChooser, uploaded, and kept as document ids per
 * slot. validateForm re-runs after most edits, clicks and responses and sets whether Continue and
 * Send are enabled. sendRequest builds the payload, starts the request and opens its pay-detail
 * screen.
 */
package kz.fentabex.egov.mgov.fragment.p6507;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.DefaultServicePayDetailFragment;
import kz.fentabex.egov.mgov.fragment.FileChooser;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.CitizenData;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.HedData;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.BuldingAddressDictionary;
import kz.fentabex.egov.mgov.model.EmailModel;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.RequestNumber;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.hed.DocUploadResponse;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single onClick below handles every button, checkbox and text link registered in
 * onCreateView, dispatching on the view id. The sign-service overrides return the service prefix,
 * empty sign parameters and the stored IIN.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, ButtonSignService.ButtonSignServiceInterface {

    private TextView mSelectAddressTextview;
    private TextView mAddPhoneNumber;
    private CheckBox mManualInputCheckBox;
    private CheckBox mMarriedCheckBox;
    private LinearLayout mMainLayout;
    private LinearLayout mAdvancedLayout;
    private CheckBox mAgreeCheckBox;
    private CheckBox mSendToSpouseCheckBox;
    private CheckBox mAgreeKpssuCheckBox;
    private RadioGroup mRadioGroup;
    /**
     * Id of the checked address-mode radio button, set only by the radio group listener. Until the
     * user picks a mode it holds 0, so enabledSearchAddressButton, the search click and
     * sendRequest all take the stored-rca path rather than the typed-code path.
     */
    private int mAddressCheckedId;
    private EditText mRcaEdittext;
    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;

    private TextView mAddressTextView;
    private TextView mAddressNotFoundTextView;
    private ButtonWithLoader mAddHealthCertButton1;
    private ButtonWithLoader mAddSpouseHealthCertButton1;
    private ButtonWithLoader mDiplomButton1;
    private ButtonWithLoader mAddHealthCertButton2;
    private ButtonWithLoader mAddSpouseHealthCertButton2;
    private ButtonWithLoader mDiplomButton2;
    private ButtonWithLoader mAddHealthCertButton3;
    private ButtonWithLoader mAddSpouseHealthCertButton3;
    private ButtonWithLoader mDiplomButton3;
    private TextView mHealthCertFileTextview1;
    private TextView mHealthCertFileTextview2;
    private TextView mHealthCertFileTextview3;
    private TextView mAddLineTextview1;
    private TextView mRemoveLineTextview1;
    private TextView mAddLineTextview2;
    private TextView mRemoveLineTextview2;
    private TextView mAddLineTextview3;
    private TextView mRemoveLineTextview3;
    private TextView mSpouseHealthcertfiletextview1;
    private TextView mSpouseHealthcertfiletextview2;
    private TextView mSpouseHealthcertfiletextview3;
    private TextView mDiplomTextview1;
    private TextView mDiplomTextview2;
    private TextView mDiplomTextview3;


    private LinearLayout mAddressLayout;
    private LinearLayout mAddressTypeLayout;
    private LinearLayout mContactsLayout;
    private LinearLayout mSpouseLayout;
    private LinearLayout mAddCertLayout;
    private LinearLayout mAddHealthCertLayout2;
    private LinearLayout mAddHealthCertLayout3;
    private LinearLayout mSpouseHealthCertLayout;
    private LinearLayout mAddSpouseHealthCertLayout2;
    private LinearLayout mAddSpouseHealthCertLayout3;
    private LinearLayout mDiplomLayout2;
    private LinearLayout mDiplomLayout3;
    private LinearLayout mRegionLayout;

    private TextView mSpouseIinTextview;
    private TextView mSpouseFoundTextView;
    private TextView mSpouseNotFoundTextView;
    private TextView mSpouseNoteTextView;
    private TextView mMariageCertFileNameTextView;
    private ButtonWithLoader mDownloadMarriageCertButton;
    private TextView mMariageAddCertTitleTextView;

    private EditText mPhoneNumberEdittext1;
    private EditText mPhoneNumberEdittext2;
    private EditText mPhoneNumberEdittext3;
    private EditText mEmailEditText;
    private EditText mManualInputEditText;
    private EditText mSpouseIinEditText;
    private ProgressDialog mWaitingProgressBar;

    private TextView mManualInputTextView;

    private ButtonWithLoader mSearchAddressButton;
    private ButtonWithLoader mContinueButton;
    private ButtonWithLoader mSendButton;

    /**
     * rca code handed in through setAddressText. The search button uses it, and sendRequest sends
     * it as "rca", whenever the typed-code mode is not selected.
     */
    private String rca;
    /**
     * Text appended directly after the looked-up address in GetAddress; this class adds no
     * separator between the two.
     */
    private String optionalAddress;
    /**
     * Result of the last successful address lookup. The radio listener sets it back to null, and
     * sendRequest sends its ru and kk fields only when it is non-null and manual input is off.
     */
    private BuldingAddressDictionary addressDictionary;

    private CustomDialog mRegionDialog;
    private MGOVPicker mRegionPicker;
    /**
     * Id of the region chosen in the dialog, assigned only when getRegions reaches an entry with
     * no children. Continue stays disabled while it is null or empty.
     */
    private String mSelectedRegionId;

    /**
     * Document id of the uploaded marriage certificate. Editing the spouse IIN or clicking the
     * married checkbox resets it to empty, and sendRequest sends it as maritalScanDocId in every
     * case, even when it is empty.
     */
    private String mMarriageFileId = new String();
    /**
     * Maps a slot index (0, 1 or 2, one per row) to an uploaded document id. The slot comes from
     * currentNumber when the upload answers, and uploading into a filled slot replaces its id. The
     * remove-line links delete only slots 2 and 1, so slot 0 is never removed here.
     */
    private HashMap<Integer, String> mHealthCertIds = new HashMap<>();
    /**
     * Uses the same slot-to-id scheme as mHealthCertIds, for the spouse's certificates.
     * validateForm requires an entry only while the spouse certificate layout is visible.
     */
    private HashMap<Integer, String> mSpouseHealthCertIds = new HashMap<>();
    /**
     * Uses the same slot-to-id scheme for diplomas; Send stays disabled until it holds at least
     * one entry.
     */
    private HashMap<Integer, String> mDiplomIds = new HashMap<>();

    /**
     * Request codes for startActivityForResult. The chooser result comes back with the same code,
     * and uploadToHed uses it to decide which field receives the returned document id.
     */
    private final int MARRIAGE_FILE_CODE = 0;
    private final int HEALTH_CERT_FILE_CODE = 1;
    private final int SPOUSE_HEALTH_CERT_FILE_CODE = 2;
    private final int DIPLOM_FILE_CODE = 3;
    /**
     * Row slot (0 to 2) of the upload button clicked last. It is read only when the upload
     * response arrives, so it must not change between the click and that response. A marriage
     * upload leaves it untouched.
     */
    private Integer currentNumber = 0;

    /**
     * Stores the given extras as the fragment arguments; nothing else is set up until
     * onCreateView.
     */
    public static RequestFragment newInstance(Bundle extras){
        RequestFragment fragment = new RequestFragment();

        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds every view, registers this fragment as the click listener and attaches the text
        // watchers. Each watcher feeds validateForm or the search-button check, so an edit
        // immediately updates which buttons are enabled.
        View rootView = inflater.inflate(R.layout.fragment_service_p6507_request, container, false);

        mRegionLayout = (LinearLayout) rootView.findViewById(R.id.region_layout);
        mAddressLayout = (LinearLayout) rootView.findViewById(R.id.adress_layout);
        mAddressTypeLayout = (LinearLayout) rootView.findViewById(R.id.address_type_layout);
        mContactsLayout = (LinearLayout) rootView.findViewById(R.id.contacts_layout);
        mSpouseLayout = (LinearLayout) rootView.findViewById(R.id.spouse_layout);
        mAddCertLayout = (LinearLayout) rootView.findViewById(R.id.add_cert_layout);
        mMainLayout = (LinearLayout) rootView.findViewById(R.id.first_layout);
        mAdvancedLayout = (LinearLayout) rootView.findViewById(R.id.advanced_layout);

        mAddHealthCertLayout2 = (LinearLayout) rootView.findViewById(R.id.add_health_cert_layout2);
        mAddHealthCertLayout3 = (LinearLayout) rootView.findViewById(R.id.add_health_cert_layout3);
        mSpouseHealthCertLayout = (LinearLayout) rootView.findViewById(R.id.spouse_health_cert_layout);
        mAddSpouseHealthCertLayout2 = (LinearLayout) rootView.findViewById(R.id.add_spouse_health_cert_layout2);
        mAddSpouseHealthCertLayout3 = (LinearLayout) rootView.findViewById(R.id.add_spouse_health_cert_layout3);
        mDiplomLayout2 = (LinearLayout) rootView.findViewById(R.id.diplom_layout2);
        mDiplomLayout3 = (LinearLayout) rootView.findViewById(R.id.diplom_layout3);

        mRcaEdittext = (EditText) rootView.findViewById(R.id.rca_edittext);
        mPhoneNumberEdittext1 = (EditText) rootView.findViewById(R.id.phone_number_edittext1);
        mPhoneNumberEdittext2 = (EditText) rootView.findViewById(R.id.phone_number_edittext2);
        mPhoneNumberEdittext3 = (EditText) rootView.findViewById(R.id.phone_number_edittext3);
        mEmailEditText = (EditText) rootView.findViewById(R.id.email_edittext);
        mManualInputEditText = (EditText) rootView.findViewById(R.id.manual_input_edittext);
        mSpouseIinEditText = (EditText) rootView.findViewById(R.id.spouse_iin_edittext);
        mManualInputCheckBox = (CheckBox) rootView.findViewById(R.id.manual_input_checkBox);
        mMarriedCheckBox = (CheckBox) rootView.findViewById(R.id.married_checkBox);
        mAgreeCheckBox = (CheckBox) rootView.findViewById(R.id.agree_checkBox);
        mSendToSpouseCheckBox = (CheckBox) rootView.findViewById(R.id.send_to_spouse_checkBox);
        mAgreeKpssuCheckBox = (CheckBox) rootView.findViewById(R.id.agree_kpssu_checkBox);

        mMarriedCheckBox.setOnClickListener(this);
        mManualInputCheckBox.setOnClickListener(this);
        mAgreeCheckBox.setOnClickListener(this);
        mSendToSpouseCheckBox.setOnClickListener(this);
        mAgreeKpssuCheckBox.setOnClickListener(this);

        // Prefills the first phone from preferences. The phone watcher is attached further down,
        // so this setText triggers no validation. Continue later requires exactly 10 characters
        // here.
        mPhoneNumberEdittext1.setText(SharedPreferencesUtils.getPhoneNumber(getActivity()));

        mRegionPicker = (MGOVPicker) rootView.findViewById(R.id.region_picker);

        mSearchAddressButton = (ButtonWithLoader) rootView.findViewById(R.id.search_address_button);
        mDownloadMarriageCertButton = (ButtonWithLoader) rootView.findViewById(R.id.download_marriage_cert_button);
        mAddHealthCertButton1 = (ButtonWithLoader) rootView.findViewById(R.id.add_health_cert_button1);
        mAddHealthCertButton2 = (ButtonWithLoader) rootView.findViewById(R.id.add_health_cert_button2);
        mAddHealthCertButton3 = (ButtonWithLoader) rootView.findViewById(R.id.add_health_cert_button3);
        mAddSpouseHealthCertButton1 = (ButtonWithLoader) rootView.findViewById(R.id.add_spouse_health_cert_button1);
        mAddSpouseHealthCertButton2 = (ButtonWithLoader) rootView.findViewById(R.id.add_spouse_health_cert_button2);
        mAddSpouseHealthCertButton3 = (ButtonWithLoader) rootView.findViewById(R.id.add_spouse_health_cert_button3);
        mDiplomButton1 = (ButtonWithLoader) rootView.findViewById(R.id.diplom_button1);
        mDiplomButton2 = (ButtonWithLoader) rootView.findViewById(R.id.diplom_button2);
        mDiplomButton3 = (ButtonWithLoader) rootView.findViewById(R.id.diplom_button3);
        mContinueButton = (ButtonWithLoader) rootView.findViewById(R.id.continue_button);
        mSendButton = (ButtonWithLoader) rootView.findViewById(R.id.send_button);

        mContinueButton.setOnClickListener(this);
        mAddHealthCertButton1.setOnClickListener(this);
        mAddHealthCertButton2.setOnClickListener(this);
        mAddHealthCertButton3.setOnClickListener(this);
        mAddSpouseHealthCertButton1.setOnClickListener(this);
        mAddSpouseHealthCertButton2.setOnClickListener(this);
        mAddSpouseHealthCertButton3.setOnClickListener(this);
        mDiplomButton1.setOnClickListener(this);
        mDiplomButton2.setOnClickListener(this);
        mDiplomButton3.setOnClickListener(this);
        mContinueButton.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        mSearchAddressButton.setOnClickListener(this);
        mDownloadMarriageCertButton.setOnClickListener(this);

        mSelectAddressTextview = (TextView)rootView.findViewById(R.id.select_address_textview);
        mAddPhoneNumber = (TextView)rootView.findViewById(R.id.add_phone_textview);
        mManualInputTextView = (TextView) rootView.findViewById(R.id.manual_input_textview);
        mSpouseIinTextview = (TextView) rootView.findViewById(R.id.spouse_iin_textview);
        mSpouseFoundTextView = (TextView) rootView.findViewById(R.id.spouse_found_textview);
        mSpouseNotFoundTextView = (TextView) rootView.findViewById(R.id.spouse_not_found_textview);
        mSpouseNoteTextView = (TextView) rootView.findViewById(R.id.spouse_note_textview);
        mMariageCertFileNameTextView = (TextView) rootView.findViewById(R.id.marriage_filename);
        mMariageAddCertTitleTextView = (TextView) rootView.findViewById(R.id.add_marriage_certificate_textview);
        mAddressNotFoundTextView = (TextView) rootView.findViewById(R.id.not_found_textview);
        mAddressTextView = (TextView) rootView.findViewById(R.id.address_textview);

        mHealthCertFileTextview1 = (TextView) rootView.findViewById(R.id.health_cert_file_textview1);
        mHealthCertFileTextview2 = (TextView) rootView.findViewById(R.id.health_cert_file_textview2);
        mHealthCertFileTextview3 = (TextView) rootView.findViewById(R.id.health_cert_file_textview3);

        mAddLineTextview1 = (TextView) rootView.findViewById(R.id.add_line_textview);
        mRemoveLineTextview1 = (TextView) rootView.findViewById(R.id.remove_line_textview);
        mAddLineTextview2 = (TextView) rootView.findViewById(R.id.add_line_textview2);
        mRemoveLineTextview2 = (TextView) rootView.findViewById(R.id.remove_line_textview2);
        mAddLineTextview3 = (TextView) rootView.findViewById(R.id.add_line_textview3);
        mRemoveLineTextview3 = (TextView) rootView.findViewById(R.id.remove_line_textview3);

        mSpouseHealthcertfiletextview1 = (TextView) rootView.findViewById(R.id.spouse_health_cert_file_textview1);
        mSpouseHealthcertfiletextview2 = (TextView) rootView.findViewById(R.id.spouse_health_cert_file_textview2);
        mSpouseHealthcertfiletextview3 = (TextView) rootView.findViewById(R.id.spouse_health_cert_file_textview3);

        mDiplomTextview1 = (TextView) rootView.findViewById(R.id.diplom_textview1);
        mDiplomTextview2 = (TextView) rootView.findViewById(R.id.diplom_textview2);
        mDiplomTextview3 = (TextView) rootView.findViewById(R.id.diplom_textview3);

        mAddLineTextview1.setOnClickListener(this);
        mAddLineTextview2.setOnClickListener(this);
        mAddLineTextview3.setOnClickListener(this);
        mRemoveLineTextview1.setOnClickListener(this);
        mRemoveLineTextview2.setOnClickListener(this);
        mRemoveLineTextview3.setOnClickListener(this);

        mSelectAddressTextview.setOnClickListener(this);
        mAddPhoneNumber.setOnClickListener(this);

        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        mRadioButton1 = (RadioButton)rootView.findViewById(R.id.radioButtonView1);
        mRadioButton2 = (RadioButton)rootView.findViewById(R.id.radioButtonView2);

        // Switching address mode discards the previous lookup text, addressDictionary and any
        // manual input, so an address found in one mode no longer counts in the other.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Kept for enabledSearchAddressButton, the search click and sendRequest, which all
                // branch on whether the typed-code button is checked.
                mAddressCheckedId = checkedId;
                mAddressTextView.setText("");
                addressDictionary = null;
                mManualInputCheckBox.setChecked(false);
                mManualInputEditText.setText("");

                mManualInputEditText.setVisibility(View.GONE);
                mManualInputCheckBox.setVisibility(View.GONE);
                mManualInputTextView.setVisibility(View.GONE);
                mAddressNotFoundTextView.setVisibility(View.GONE);
                mAddressTextView.setVisibility(View.GONE);

                // Typed-code mode shows the rca field and hides the address-picker link; the other
                // mode does the reverse.
                switch (checkedId) {
                    case R.id.radioButtonView1:
                        mRcaEdittext.setVisibility(View.GONE);
                        mSelectAddressTextview.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radioButtonView2:
                        mRcaEdittext.setVisibility(View.VISIBLE);
                        mSelectAddressTextview.setVisibility(View.GONE);
                        break;
                    default:
                        //radio button is not selected
                        break;
                }

                // The search button's state depends on the mode just chosen, so it is re-evaluated
                // here.
                enabledSearchAddressButton();
            }
        });

        // Any edit invalidates an earlier spouse check and marriage upload. Only a length of
        // exactly 12 starts checkSpouse. For example, typing the twelfth digit sends one check, a
        // thirteenth character hides the results again, and deleting back to twelve sends another.
        mSpouseIinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mMarriageFileId = "";
                mMariageCertFileNameTextView.setText("");
                mAddCertLayout.setVisibility(View.GONE);
                if(mSpouseIinEditText.getText().toString().length() == 12){
                    checkSpouse(mSpouseIinEditText.getText().toString());
                }else{
                    mSpouseFoundTextView.setVisibility(View.GONE);
                    mSpouseNoteTextView.setVisibility(View.GONE);
                    mSpouseNotFoundTextView.setVisibility(View.GONE);

                    validateForm();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The province list is loaded in the show listener, so every opening of the dialog starts
        // again from the top level of the hierarchy.
        mRegionDialog = new CustomDialog(getActivity(), 2);
        mRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getProvincesData();
            }
        });
        mRegionPicker.bindDialog(mRegionDialog);

        // Keeps the search button in step with the typed code; the 16-character rule lives in
        // enabledSearchAddressButton.
        mRcaEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enabledSearchAddressButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Email, first phone and manual address are all part of the Continue condition, so an edit
        // to any of them re-runs validateForm.
        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateForm();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPhoneNumberEdittext1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateForm();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Unchecking manual input clears this field, and that clearing also comes through here, so
        // an old manual address stops counting.
        mManualInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateForm();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fetches the saved email asynchronously. When it arrives, setText fires the email watcher
        // and so re-validates.
        getEmail();

        return rootView;
    }

    @Override
    public String getServicePrefix() {
        // This prefix is passed with every dictionary, user, upload and request call in this
        // fragment.
        return ServicePrefixEnum.P65_07.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        // No extra parameters are signed. The MSign and OTP variants return an empty object built
        // the same way.
        return new JSONObject();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        // The user's own IIN from preferences. It is sent as declarantUin, as the owner of each
        // upload, and alongside the spouse IIN in checkSpouse.
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * Loads the top level of the hierarchy into the region dialog, using the dictionary name
     * HIERARCHICAL_PROVINCE. The picker is disabled while loading and enabled again on success.
     * Clicking a province clears the dialog list and descends through getRegions.
     */
    private void getProvincesData() {
        mRegionDialog.toggleDataLoading(true);
        mRegionPicker.setEnabled(false);

        DictionaryData.getProvinces(getActivity(), getServicePrefix(), "HIERARCHICAL_PROVINCE", new Response.Listener<Province[]>() {
            @Override
            public void onResponse(Province[] response) {
                mRegionDialog.toggleDataLoading(false);

                mRegionPicker.setEnabled(true);
                mRegionDialog.setItems(response, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mRegionDialog.clearContentView();
                        Province province = (Province) parent.getAdapter().getItem(position);
                        getRegions(province);
                    }
                });
                mRegionPicker.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the shared HTTP error handler runs here.
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Descends one level under parent. A null or empty answer means parent has no sub-areas, so
     * parent itself becomes the selected region and the dialog closes. For example, province ->
     * area -> an area with no children: that last area's id becomes mSelectedRegionId. A failed
     * request closes the dialog and shows the error.
     */
    private void getRegions(final Province parent) {
        mRegionDialog.toggleDataLoading(true);
        mRegionPicker.setEnabled(false);

        // Children are requested by parent.code, whereas the final selection stores parent.id.
        DictionaryData.getAreas(getActivity(), getServicePrefix(), parent.code, new Response.Listener<Province[]>() {
            @Override
            public void onResponse(Province[] response) {
                mRegionDialog.toggleDataLoading(false);
                mRegionPicker.setEnabled(true);

                if(response != null && response.length > 0){
                    // Each deeper pick calls getRegions again with the clicked entry as the new
                    // parent, so the walk continues until some request returns no children.
                    mRegionDialog.setItems(response, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                            Province province = (Province) parentAdapter.getAdapter().getItem(position);
                            getRegions(province);
                        }
                    });
                }else{
                    mRegionDialog.toggleDataLoading(false);
                    // The picker shows the leaf's toString text, and validateForm then checks the
                    // stored id.
                    mRegionPicker.setText(parent.toString());
                    mSelectedRegionId = parent.id;
                    mRegionDialog.dismiss();

                    validateForm();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mRegionDialog.toggleDataLoading(false);
                mRegionPicker.setEnabled(true);
                mRegionDialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Entry point for an address chosen on another screen. It only stores the values and refreshes
     * the search button; the lookup itself waits for the search click.
     */
    public void setAddressText(String rca, String optionalAddress){
        this.rca = rca;
        this.optionalAddress = optionalAddress;

        enabledSearchAddressButton();
    }

    /**
     * Public way to show the not-found state, using the same views GetAddress shows on a null
     * answer or an error. The message and the manual-input checkbox appear, while the manual field
     * and the found address stay hidden until the box is checked.
     */
    public void setNotFound(){
        mAddressNotFoundTextView.setVisibility(View.VISIBLE);
        mManualInputCheckBox.setVisibility(View.VISIBLE);
        mManualInputEditText.setVisibility(View.GONE);
        mAddressTextView.setVisibility(View.GONE);
    }

    /**
     * Typed-code mode needs exactly 16 characters: 15 or 17 disable search, 16 enables it. Any
     * other mode, including the initial 0 before a choice, needs a non-empty rca from
     * setAddressText.
     */
    private void enabledSearchAddressButton(){
        if(mAddressCheckedId == R.id.radioButtonView2){
            if(mRcaEdittext.getText().toString().length() == 16){
                mSearchAddressButton.setEnabled(true);
            }else{
                mSearchAddressButton.setEnabled(false);
            }

        }else{
            if (rca != null && !"".equals(rca)) {
                mSearchAddressButton.setEnabled(true);
            } else {
                mSearchAddressButton.setEnabled(false);
            }
        }
    }

    /**
     * Looks up a building by rca while the search button shows its loader. A non-null answer is
     * displayed with optionalAddress appended, clears any manual input and is stored for
     * sendRequest. A null answer or an error shows the not-found state instead and does not
     * re-validate.
     */
    private void GetAddress(String rca, final String optionalAddress){
        mSearchAddressButton.toggleLoader(true);

        DictionaryData.getBuldingAddress(getActivity(), getServicePrefix(), new Response.Listener<BuldingAddressDictionary>() {
            @Override
            public void onResponse(BuldingAddressDictionary response) {
                mSearchAddressButton.toggleLoader(false);

                if(response != null){
                    // From the typed-code search optionalAddress is "", so the shown address is
                    // exactly the looked-up text.
                    String address = response.toString() + optionalAddress;

                    mManualInputEditText.setText("");
                    mManualInputEditText.setVisibility(View.GONE);
                    mManualInputCheckBox.setVisibility(View.GONE);
                    mManualInputTextView.setVisibility(View.GONE);
                    mAddressNotFoundTextView.setVisibility(View.GONE);
                    mAddressTextView.setVisibility(View.VISIBLE);
                    mAddressTextView.setText(address);
                    addressDictionary = response;
                    validateForm();
                }else{
                    mAddressNotFoundTextView.setVisibility(View.VISIBLE);
                    mManualInputCheckBox.setVisibility(View.VISIBLE);
                    mManualInputEditText.setVisibility(View.GONE);
                    mAddressTextView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            // An error shows the same not-found state as a null answer, so the user can still
            // enter the address by hand.
            @Override
            public void onErrorResponse(VolleyError error) {
                mSearchAddressButton.toggleLoader(false);
                mAddressNotFoundTextView.setVisibility(View.VISIBLE);
                mManualInputCheckBox.setVisibility(View.VISIBLE);
                mManualInputEditText.setVisibility(View.GONE);
                mAddressTextView.setVisibility(View.GONE);
            }
        }, rca);

    }

    /**
     * validateForm runs before the switch, so a case that changes state must re-validate on its
     * own for the change to take effect. The remove-line and checkbox cases do so. The married
     * case clears the spouse IIN, whose watcher then re-validates.
     */
    @Override
    public void onClick(View v) {
        validateForm();

        switch (v.getId()){
            // Switches to the second step. Spouse certificates and the send-to-spouse checkbox
            // appear only when married, and validateForm reads those visibilities to decide
            // whether spouse items are required for Send.
            case R.id.continue_button:
                mMainLayout.setVisibility(View.GONE);
                mAdvancedLayout.setVisibility(View.VISIBLE);
                if(mMarriedCheckBox.isChecked()){
                    mSpouseHealthCertLayout.setVisibility(View.VISIBLE);
                    mSendToSpouseCheckBox.setVisibility(View.VISIBLE);
                }else{
                    mSpouseHealthCertLayout.setVisibility(View.GONE);
                    mSendToSpouseCheckBox.setVisibility(View.GONE);
                }
                break;
            case R.id.send_button:
                sendRequest();
                break;
            // Reveals the second phone field on the first click and the third on the second click,
            // then hides the link. sendRequest includes the extra phones only while they are
            // visible and non-empty.
            case R.id.add_phone_textview:
                if(mPhoneNumberEdittext2.getVisibility() != View.VISIBLE) {
                    mPhoneNumberEdittext2.setVisibility(View.VISIBLE);
                }else{
                    mPhoneNumberEdittext3.setVisibility(View.VISIBLE);
                    mAddPhoneNumber.setVisibility(View.GONE);
                }
                break;
            // Row 2 appears first, together with the remove link. Row 3 appears on the next click,
            // which also hides the add link, so at most three rows exist.
            case R.id.add_line_textview:
                if(mAddHealthCertLayout2.getVisibility() != View.VISIBLE) {
                    mAddHealthCertLayout2.setVisibility(View.VISIBLE);
                    mRemoveLineTextview1.setVisibility(View.VISIBLE);
                }else{
                    mAddHealthCertLayout3.setVisibility(View.VISIBLE);
                    mAddLineTextview1.setVisibility(View.GONE);
                }
                break;
            // Removes the highest visible row. For example, with rows 1 to 3 filled as slots 0, 1
            // and 2, one click drops slot 2 and brings back the add link, and a second click drops
            // slot 1 and hides the remove link. The removed id is deleted so it is not sent.
            case R.id.remove_line_textview:
                if(mAddHealthCertLayout3.getVisibility() == View.VISIBLE) {
                    mAddHealthCertLayout3.setVisibility(View.GONE);
                    mAddLineTextview1.setVisibility(View.VISIBLE);
                    mHealthCertIds.remove(2);
                    mHealthCertFileTextview3.setText("");
                }else{
                    mAddHealthCertLayout2.setVisibility(View.GONE);
                    mRemoveLineTextview1.setVisibility(View.GONE);
                    mHealthCertIds.remove(1);
                    mHealthCertFileTextview2.setText("");
                }
                validateForm();
                break;
            // Same add-row pattern for the spouse's health certificates.
            case R.id.add_line_textview2:
                if(mAddSpouseHealthCertLayout2.getVisibility() != View.VISIBLE) {
                    mAddSpouseHealthCertLayout2.setVisibility(View.VISIBLE);
                    mRemoveLineTextview2.setVisibility(View.VISIBLE);
                }else{
                    mAddSpouseHealthCertLayout3.setVisibility(View.VISIBLE);
                    mAddLineTextview2.setVisibility(View.GONE);
                }
                break;
            // Same removal pattern for spouse certificate slots 2 and 1, followed by
            // re-validation.
            case R.id.remove_line_textview2:
                if(mAddSpouseHealthCertLayout3.getVisibility() == View.VISIBLE) {
                    mAddSpouseHealthCertLayout3.setVisibility(View.GONE);
                    mAddLineTextview2.setVisibility(View.VISIBLE);
                    mSpouseHealthCertIds.remove(2);
                    mSpouseHealthcertfiletextview3.setText("");
                }else{
                    mAddSpouseHealthCertLayout2.setVisibility(View.GONE);
                    mRemoveLineTextview2.setVisibility(View.GONE);
                    mSpouseHealthCertIds.remove(1);
                    mSpouseHealthcertfiletextview2.setText("");
                }
                validateForm();
                break;
            // Same add-row pattern for diplomas.
            case R.id.add_line_textview3:
                if(mDiplomLayout2.getVisibility() != View.VISIBLE) {
                    mDiplomLayout2.setVisibility(View.VISIBLE);
                    mRemoveLineTextview3.setVisibility(View.VISIBLE);
                }else{
                    mDiplomLayout3.setVisibility(View.VISIBLE);
                    mAddLineTextview3.setVisibility(View.GONE);
                }
                break;
            // Same removal pattern for diploma slots 2 and 1.
            case R.id.remove_line_textview3:
                if(mDiplomLayout3.getVisibility() == View.VISIBLE) {
                    mDiplomLayout3.setVisibility(View.GONE);
                    mAddLineTextview3.setVisibility(View.VISIBLE);
                    mDiplomIds.remove(2);
                    mDiplomTextview3.setText("");
                }else{
                    mDiplomLayout2.setVisibility(View.GONE);
                    mRemoveLineTextview3.setVisibility(View.GONE);
                    mDiplomIds.remove(1);
                    mDiplomTextview2.setText("");
                }
                validateForm();
                break;
            // Typed-code mode searches with the field's text and no suffix; otherwise the values
            // stored by setAddressText are used.
            case R.id.search_address_button:
                if(mAddressCheckedId == R.id.radioButtonView2){
                    GetAddress(mRcaEdittext.getText().toString(), "");
                }else {
                    GetAddress(this.rca, this.optionalAddress);
                }
                break;
            // Adds the address picker on top of this fragment with a back-stack entry, handing it
            // this fragment.
            case R.id.select_address_textview:
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container, ChangeAddressFragment.newInstance(this)).commit();
                break;
            // The marriage upload goes to mMarriageFileId, so it needs no slot.
            case R.id.download_marriage_cert_button:
                addFile(MARRIAGE_FILE_CODE);
                break;
            // Buttons 1, 2 and 3 of each group map to slots 0, 1 and 2.
            case R.id.add_health_cert_button1:
                currentNumber = 0;
                addFile(HEALTH_CERT_FILE_CODE);
                break;
            case R.id.add_health_cert_button2:
                currentNumber = 1;
                addFile(HEALTH_CERT_FILE_CODE);
                break;
            case R.id.add_health_cert_button3:
                currentNumber = 2;
                addFile(HEALTH_CERT_FILE_CODE);
                break;
            case R.id.add_spouse_health_cert_button1:
                currentNumber = 0;
                addFile(SPOUSE_HEALTH_CERT_FILE_CODE);
                break;
            case R.id.add_spouse_health_cert_button2:
                currentNumber = 1;
                addFile(SPOUSE_HEALTH_CERT_FILE_CODE);
                break;
            case R.id.add_spouse_health_cert_button3:
                currentNumber = 2;
                addFile(SPOUSE_HEALTH_CERT_FILE_CODE);
                break;
            case R.id.diplom_button1:
                currentNumber = 0;
                addFile(DIPLOM_FILE_CODE);
                break;
            case R.id.diplom_button2:
                currentNumber = 1;
                addFile(DIPLOM_FILE_CODE);
                break;
            case R.id.diplom_button3:
                currentNumber = 2;
                addFile(DIPLOM_FILE_CODE);
                break;
            // Checking shows and enables the manual field. Unchecking hides and empties it, which
            // through its watcher removes the manual address from validation.
            case R.id.manual_input_checkBox:
                if(mManualInputCheckBox.isChecked()) {
                    mManualInputTextView.setVisibility(View.VISIBLE);
                    mManualInputEditText.setVisibility(View.VISIBLE);
                    mManualInputEditText.setEnabled(true);
                }else{
                    mManualInputTextView.setVisibility(View.GONE);
                    mManualInputEditText.setVisibility(View.GONE);
                    mManualInputEditText.setText("");
                }
                break;
            // A click in either direction wipes the spouse IIN, the check results, and the
            // marriage certificate title, button and id, so the next check starts from an empty
            // IIN.
            case R.id.married_checkBox:
                mSpouseNoteTextView.setVisibility(View.GONE);
                mSpouseNotFoundTextView.setVisibility(View.GONE);
                mSpouseFoundTextView.setVisibility(View.GONE);
                mMariageCertFileNameTextView.setVisibility(View.GONE);
                mDownloadMarriageCertButton.setVisibility(View.GONE);
                mMariageAddCertTitleTextView.setVisibility(View.GONE);
                mAddCertLayout.setVisibility(View.GONE);
                mSpouseIinEditText.setText("");
                mMarriageFileId = "";
                if(mMarriedCheckBox.isChecked()){
                    mSpouseIinTextview.setVisibility(View.VISIBLE);
                    mSpouseIinEditText.setVisibility(View.VISIBLE);
                }else{
                    mSpouseIinTextview.setVisibility(View.GONE);
                    mSpouseIinEditText.setVisibility(View.GONE);
                }
                break;
            // Each of these boxes is part of a validateForm condition: agree for Continue, and the
            // other two for Send.
            case R.id.agree_kpssu_checkBox:
                validateForm();
                break;
            case R.id.send_to_spouse_checkBox:
                validateForm();
                break;
            case R.id.agree_checkBox:
                validateForm();
                break;
        }
    }

    /**
     * Prefills the email field only when responseInfo.code is 100. Other codes and errors leave
     * the field as the user has it.
     */
    private void getEmail(){
        CitizenData.getEmail(getActivity(), new Response.Listener<EmailModel>() {
            @Override
            public void onResponse(EmailModel response) {
                if(response.responseInfo.code != 100){
                    return;
                }
                mEmailEditText.setText(response.contact.value);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Computes the two buttons independently. Send needs the agree-kpssu box, the send-to-spouse
     * box when it is visible, at least one health certificate id and one diploma id, and a spouse
     * certificate while that layout is visible. Continue needs a region, an address, a
     * 10-character first phone, a non-empty email, a valid spouse state and the agree box.
     */
    private boolean validateForm(){
        // Example: a married applicant on step two has two health certificates and a diploma but
        // no spouse certificate. The spouse layout is visible and its map is empty, so Send stays
        // disabled.
        if(mAgreeKpssuCheckBox.isChecked()
                && (mSendToSpouseCheckBox.getVisibility() != View.VISIBLE || mSendToSpouseCheckBox.isChecked())
                && mHealthCertIds.size() > 0 && mDiplomIds.size() > 0
                && (mSpouseHealthCertLayout.getVisibility() != View.VISIBLE || mSpouseHealthCertIds.size() > 0)){
            mSendButton.setEnabled(true);
        }else{
            mSendButton.setEnabled(false);
        }

        // The phone rule checks length only: any 10 characters pass, while 9 or 11 fail.
        if(mSelectedRegionId != null && !"".equals(mSelectedRegionId)
                && validateAddress()
                && mPhoneNumberEdittext1.getText().toString() != null && mPhoneNumberEdittext1.getText().toString().length() == 10
                && mEmailEditText.getText().toString() != null && !"".equals(mEmailEditText.getText().toString())
                && validateSpouse()
                && mAgreeCheckBox.isChecked()){
            mContinueButton.setEnabled(true);
        }else{
            mContinueButton.setEnabled(false);
        }
        return true;
    }

    /**
     * Either a non-empty looked-up address text or a non-empty manual text is enough.
     */
    private boolean validateAddress(){
        if(mAddressTextView.getText().toString() != null && !"".equals(mAddressTextView.getText().toString())){
            return true;
        }else{
            if(mManualInputEditText.getText().toString() != null && !"".equals(mManualInputEditText.getText().toString())){
                return true;
            }
        }

        return false;
    }

    /**
     * Unmarried always passes. Married needs a 12-character spouse IIN, plus an uploaded marriage
     * certificate id while the certificate layout is shown. Example: the check answered false, so
     * the layout is visible; with mMarriageFileId empty this returns false until an upload returns
     * an id.
     */
    private boolean validateSpouse(){
        if(!mMarriedCheckBox.isChecked()){
            return true;
        }

        if(mSpouseIinEditText.getText().toString() != null && !"".equals(mSpouseIinEditText.getText().toString())){
            if(mSpouseIinEditText.getText().toString().length() == 12){
                if(mAddCertLayout.getVisibility() == View.GONE){
                    return true;
                }else{
                    return mMarriageFileId != null && !"".equals(mMarriageFileId);
                }

            }
        }
        return false;
    }

    /**
     * A true answer means the spouse is confirmed and no certificate is needed. False or null
     * shows the certificate upload, which validateSpouse then requires. An error also shows the
     * certificate upload and re-validates the form.
     */
    private void checkSpouse(String iin){
        // The modal progress dialog is kept in a field shared with uploadToHed, and either
        // response path dismisses it.
        mWaitingProgressBar = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

        // Sends the entered spouse IIN together with the user's own IIN.
        UserData.checkSpouse(getActivity(), getServicePrefix(), iin, SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                mWaitingProgressBar.dismiss();

                if(response != null && response){
                    mSpouseFoundTextView.setVisibility(View.VISIBLE);
                    mSpouseNoteTextView.setVisibility(View.GONE);
                    mSpouseNotFoundTextView.setVisibility(View.GONE);
                    mMariageCertFileNameTextView.setVisibility(View.GONE);
                    mDownloadMarriageCertButton.setVisibility(View.GONE);
                    mMariageAddCertTitleTextView.setVisibility(View.GONE);
                    mAddCertLayout.setVisibility(View.GONE);
                }else{
                    mSpouseFoundTextView.setVisibility(View.GONE);
                    mSpouseNoteTextView.setVisibility(View.VISIBLE);
                    mSpouseNotFoundTextView.setVisibility(View.VISIBLE);
                    mMariageCertFileNameTextView.setVisibility(View.VISIBLE);
                    mDownloadMarriageCertButton.setVisibility(View.VISIBLE);
                    mMariageAddCertTitleTextView.setVisibility(View.VISIBLE);
                    mAddCertLayout.setVisibility(View.VISIBLE);
                }
                validateForm();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mWaitingProgressBar.dismiss();
                mMariageCertFileNameTextView.setVisibility(View.VISIBLE);
                mDownloadMarriageCertButton.setVisibility(View.VISIBLE);
                mMariageAddCertTitleTextView.setVisibility(View.VISIBLE);
                mAddCertLayout.setVisibility(View.VISIBLE);
                validateForm();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Opens FileChooser with the all-files extra; the code comes back as requestCode in
     * onActivityResult.
     */
    private void addFile(int code){
        Intent intent = new Intent(getActivity(), FileChooser.class)
                .putExtra(ExtrasUtils.EXTRA_ALL_FILES, true);

        startActivityForResult(intent, code);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick leaves every id and name as it was. The
     * chosen path arrives in the FilePath extra, and the file must pass validateAttach before it
     * is uploaded under the same request code.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK) {
            data.getStringExtra(ExtrasUtils.EXTRA_GET_FILE_NAME);
            String filePath = data.getStringExtra("FilePath");
            File file = new File(filePath);

            if (validateAttach(file)) {
                uploadToHed(requestCode, file);
            }
        }
    }

    /**
     * Uploads the file as base64 inside a JSON body, with its name, a fixed type code and the
     * user's IIN. A non-null answer's documentId goes to the field chosen by code, and for the row
     * groups into slot currentNumber. A null answer or an error shows the upload error and keeps
     * any earlier id.
     */
    private void uploadToHed(final int code, final File file){
        mWaitingProgressBar = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("file", HedData.encodeFileToBase64Binary(file));
            jsonObject.put("name", file.getName());
            jsonObject.put("type", "D010");
            jsonObject.put("iin", getIIN());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HedData.uploadToHed(getActivity(), getServicePrefix(), jsonObject, new Response.Listener<DocUploadResponse>() {
            @Override
            public void onResponse(DocUploadResponse response) {
                mWaitingProgressBar.dismiss();

                if(response != null){
                    if(code == MARRIAGE_FILE_CODE){
                        mMarriageFileId = response.documentId;
                        mMariageCertFileNameTextView.setText(file.getName());

                    }else if(code == HEALTH_CERT_FILE_CODE){
                        mHealthCertIds.put(currentNumber, response.documentId);
                        setAttachmentName(code, file.getName());
                    }else if (code == SPOUSE_HEALTH_CERT_FILE_CODE){
                        mSpouseHealthCertIds.put(currentNumber, response.documentId);
                        setAttachmentName(code, file.getName());
                    }else if(code == DIPLOM_FILE_CODE){
                        mDiplomIds.put(currentNumber, response.documentId);
                        setAttachmentName(code, file.getName());
                    }
                    // Re-validating lets a new id enable Continue (marriage certificate) or Send
                    // (row uploads).
                    validateForm();
                }else{
                    openDialog(R.string.error_uploadtohed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mWaitingProgressBar.dismiss();
                openDialog(R.string.error_uploadtohed);
            }
        });
    }

    /**
     * A new dialog is created per call, so validateAttach can open two dialogs for a single file.
     */
    private void openDialog(int messageId){
        CustomDialog dialog = new CustomDialog(getActivity(), 2);
        dialog.setMessage(messageId);

        dialog.show();
    }

    /**
     * Chooses the label by code and currentNumber. Slots 0 and 1 map to the first two labels and
     * any other slot to the third. Any code other than the two health codes writes to the diploma
     * labels.
     */
    private void setAttachmentName(int code, String name){
        if(code == HEALTH_CERT_FILE_CODE) {
            if (currentNumber == 0) {
                mHealthCertFileTextview1.setText(name);
            } else if (currentNumber == 1) {
                mHealthCertFileTextview2.setText(name);
            } else {
                mHealthCertFileTextview3.setText(name);
            }
        }else if(code == SPOUSE_HEALTH_CERT_FILE_CODE) {
            if (currentNumber == 0) {
                mSpouseHealthcertfiletextview1.setText(name);
            } else if (currentNumber == 1) {
                mSpouseHealthcertfiletextview2.setText(name);
            } else {
                mSpouseHealthcertfiletextview3.setText(name);
            }
        }else{
            if (currentNumber == 0) {
                mDiplomTextview1.setText(name);
            } else if (currentNumber == 1) {
                mDiplomTextview2.setText(name);
            } else {
                mDiplomTextview3.setText(name);
            }
        }
    }

    /**
     * Both checks always run. Extensions are matched anywhere in the lower-cased name, so
     * "Scan.PDF" passes. Files larger than 5,000,000 bytes fail, while exactly 5,000,000 passes. A
     * 6,000,000-byte .doc file shows both the extension warning and the size warning.
     */
    private boolean validateAttach(File f){
        boolean isValid = true;
        if(f.getName().toLowerCase().contains(".png")
                || f.getName().toLowerCase().contains(".jpg")
                || f.getName().toLowerCase().contains(".jpeg")
                || f.getName().toLowerCase().contains(".pdf")){
            isValid = true;
        }else{
            isValid = false;
            openDialog(R.string.p6507_warning_ext);
        }
        if(f.length() > 5000000){
            isValid = false;
            openDialog(R.string.p6507_warning_attach_size);
        }

        return isValid;
    }

    /**
     * Builds the submission from the current form state of both steps, then starts the request.
     */
    private void sendRequest(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("declarantUin", getIIN());
            // spouseUin is included only while the married box is checked.
            if(mMarriedCheckBox.isChecked()){
                jsonObject.put("spouseUin", mSpouseIinEditText.getText().toString());
            }
            jsonObject.put("declarantRegionId", mSelectedRegionId);
            // The first phone is always sent; the second and third only when their fields are
            // visible and not empty.
            JSONArray declarantPhonesJSONArray = new JSONArray();
            declarantPhonesJSONArray.put(mPhoneNumberEdittext1.getText().toString());
            if(mPhoneNumberEdittext2.getVisibility() == View.VISIBLE && mPhoneNumberEdittext2.getText().toString() != null && !"".equals(mPhoneNumberEdittext2.getText().toString())) {
                declarantPhonesJSONArray.put(mPhoneNumberEdittext2.getText().toString());
            }
            if(mPhoneNumberEdittext3.getVisibility() == View.VISIBLE && mPhoneNumberEdittext3.getText().toString() != null && !"".equals(mPhoneNumberEdittext3.getText().toString())) {
                declarantPhonesJSONArray.put(mPhoneNumberEdittext3.getText().toString());
            }
            jsonObject.put("declarantPhones", declarantPhonesJSONArray);
            jsonObject.put("declarantEmail", mEmailEditText.getText().toString());
            // Sent even when no certificate was uploaded, in which case it is an empty string.
            jsonObject.put("maritalScanDocId", mMarriageFileId);
            // Manual text is sent as both language versions. Without manual input, the ru and kk
            // texts come from the last lookup; if there was none, both keys are left out.
            if(mManualInputCheckBox.isChecked()){
                jsonObject.put("placeOfLivingIsManualInput", true);
                jsonObject.put("placeOfLivingRu", mManualInputEditText.getText().toString());
                jsonObject.put("placeOfLivingKz", mManualInputEditText.getText().toString());
            }else {
                jsonObject.put("placeOfLivingIsManualInput", false);
                if(addressDictionary != null) {
                    jsonObject.put("placeOfLivingRu", addressDictionary.ru);
                    jsonObject.put("placeOfLivingKz", addressDictionary.kk);
                }
            }
            // rca follows the address mode. In org.json, putting a null value removes the key, so
            // a null stored rca leaves "rca" out.
            if(mAddressCheckedId == R.id.radioButtonView2){
                jsonObject.put("rca", mRcaEdittext.getText().toString());
            }else{
                jsonObject.put("rca", rca);
            }

            // Ids are copied in the map's iteration order, one per filled slot; removed slots are
            // simply absent.
            JSONArray healthCertIds = new JSONArray();
            for(String id: mHealthCertIds.values()){
                healthCertIds.put(id);
            }
            jsonObject.put("declarantMedicalInfo", healthCertIds);

            JSONArray spouseHealthCertIds = new JSONArray();
            for(String id: mSpouseHealthCertIds.values()){
                spouseHealthCertIds.put(id);
            }
            jsonObject.put("spouseMedicalInfo", spouseHealthCertIds);

            JSONArray diplomIds = new JSONArray();
            for(String id: mDiplomIds.values()){
                diplomIds.put(id);
            }
            jsonObject.put("educationScanDocIds", diplomIds);

            // Always sent as true.
            jsonObject.put("confirmHomeSurvey", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Starting the request returns a request number. After a one-second pause its state is
        // fetched, and the pay-detail screen replaces this one. If fetching the state fails,
        // the error is shown and the activity is finished when it is closed.
        DictionaryData.start(getActivity(), getServicePrefix(), new Response.Listener<RequestNumber>() {
            @Override
            public void onResponse(final RequestNumber response) {

                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Uses the outer response's request number; response1 is the state used to build
                // the pay-detail screen.
                ServiceRequestData.getState(getContext(), getServicePrefix(), response.requestNumber, new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState response1) {
                        DefaultServicePayDetailFragment payDetailFragment = DefaultServicePayDetailFragment.newInstance(
                                response1,
                                response.requestNumber,
                                getServicePrefix(),
                                getActionBarTitle()
                        );

                        // Replaces this screen with the pay details and keeps a back-stack entry.
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, payDetailFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // If the request cannot be started, the error dialog finishes the whole activity
                // when it is closed.
                GlobalUtils.handleHttpError(getActivity(), volleyError, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        }, jsonObject);
    }

}
