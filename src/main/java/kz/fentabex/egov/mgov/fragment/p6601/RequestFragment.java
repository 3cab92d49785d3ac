/*
 * Drives a two-step request form: step one collects the declarant's role, contacts, school region,
 * school name and grade; step two collects the reason, supporting documents and two consents. The
 * chosen role (recordType) and reason (reasonIllness) set which layouts show, which file each
 * upload button asks for and which keys getRequestParams writes. Each picked file is checked for
 * extension and size and then uploaded; the returned document ID, not the file, is what the
 * request later carries. Results from the network callbacks land in shared fields (province,
 * birthRecord, the hed*Id strings), which isStep1Valid and isFormValid read. The sign button
 * decides whether it may proceed by calling isFormValid, and gets its payload from the
 * getParamsFor* methods.
 */
package kz.fentabex.egov.mgov.fragment.p6601;

import android.app.Activity;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.FileChooser;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.CitizenData;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.logic.ZagsData;
import kz.fentabex.egov.mgov.logic.hed.HEDRequestData;
import kz.fentabex.egov.mgov.model.EmailModel;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.hed.DocUploadResponse;
import kz.fentabex.egov.mgov.model.zags.BirthRecord;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.Validator;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for every button and radio button, and it is also both
 * callbacks handed to the sign button, so onClick, isFormValid and the getParamsFor* methods are
 * all reached through this one object.
 */
public class RequestFragment extends ServiceInformationFragment
        implements View.OnClickListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    private ButtonWithLoader        mContinueButton;
    /**
     * Each of these upload buttons starts the file chooser with its own request code, so
     * onActivityResult can tell which document slot the returned file belongs to.
     */
    private ButtonWithLoader        mLoadIllnessFile;
    private ButtonWithLoader        mLoadFile;
    private ButtonWithLoader        mLoadAbroadFile;
    private ButtonWithLoader        mLoadAbroad1File;
    private ButtonWithLoader        mLoadAbroad2File;
    private ButtonWithLoader        mLoadAbroad3File;
    private ButtonWithLoader        mLoadAbroad4File;
    private ButtonSignService       mSignButton;

    /**
     * childLayout holds the child IIN input and is shown only for the parent and representative
     * roles; loadFileLayout holds the birth-certificate or representative upload.
     */
    private LinearLayout childLayout;
    private LinearLayout loadFileLayout;
    private LinearLayout step1Layout;
    private LinearLayout step2Layout;
    private LinearLayout loadIllnessFileLayout;
    private LinearLayout loadAbroadFileLayout;

    private EditText mContactNumberTextView;
    private EditText mContactNumber1TextView;
    private EditText mContactNumber2TextView;
    private TextView addPhoneTextView;
    private TextView addPhone1TextView;
    private TextView warningNumber;
    private TextView warningEmail;
    private TextView childInnTextView;
    private TextView loadFileNameNTextView;
    private TextView fileWarningTextView;
    private TextView step1ValidateErrorTextView;
    private TextView illFileNameTextView;
    private TextView abroadFileTextView;
    private TextView abroad1FileTextView;
    private TextView abroad2FileTextView;
    private TextView abroad3FileTextView;
    private TextView abroad4FileTextView;
    private TextView childNotFoundTextView;
    private EditText mContactEmailTextView;
    private EditText mChildInnTextView;
    private TextView childNameBuIINTextView;
    private EditText mSchoolNameTextView;
    private EditText mGradeTextView;
    private CheckBox agreement1;
    private CheckBox agreement2;

    private RadioButton mParentRadioButton;

    private RadioButton mStudentRadioButton;
    private RadioButton mRepresentativeRadioButton;

    private RadioButton mPurposeIllRadioButton;
    private RadioButton mPurposeAbroadRadioButton;

    /**
     * The region dialog and picker work together: opening the dialog starts loadRegions at the top
     * level, and each tap goes one level deeper.
     */
    private CustomDialog   mRegionDialog;
    private MGOVPicker mRegionPicker;
    /**
     * The region picked last in the drill-down; its code is sent as schoolRegion, and isStep1Valid
     * requires it to be non-null.
     */
    private Province province;
    /**
     * Set only when the parent-role IIN lookup finds a record; it lets a parent pass step one
     * without uploading a birth certificate.
     */
    private BirthRecord birthRecord;

    private TextView childBirthDocTextView;
    private TextView childRepresTextView;

    /**
     * Kept once a file passes validateAttach; the request itself carries only the document IDs
     * returned by the upload.
     */
    private File fileRepresentative;
    private File fileBirthCertificate;

    /**
     * Current declarant role, set by the role radio buttons; onCreate starts it at STUDENT.
     */
    private RecordType recordType;

    /**
     * Both stay null until their upload succeeds, and isStep1Valid tests them against null.
     */
    private String hedRepresentativeId;
    private String hedbirthCertId;

    /**
     * True for the illness reason, false for the abroad reason; onCreate sets it to true.
     */
    private boolean  reasonIllness;


    /**
     * These start as empty strings so that isEmpty checks in getAbroadDocs, isFormValid and the
     * agreement listeners work before any upload. An empty value means that slot has no uploaded
     * document yet.
     */
    private String hedIllDocumentId = "";
    private String hedAbroad1DocumentId = "";
    private String hedAbroad2DocumentId = "";
    private String hedAbroad3DocumentId = "";
    private String hedAbroad4DocumentId = "";
    private String hedAbroad5DocumentId = "";

    /**
     * Filled asynchronously by getUserEmail and replaced by each valid email the user types;
     * onStart copies it into an empty email field.
     */
    private String userEmail;
    private String numberToSend;

    /**
     * Stores the given bundle as the fragment's arguments so that they are kept when the fragment
     * is recreated.
     */
    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the stored phone number and starts the email request before the view exists, so
        // that onStart can prefill both contact fields.
        super.onCreate(savedInstanceState);
        numberToSend = SharedPreferencesUtils.getPhoneNumber(getActivity());
        getUserEmail();
        recordType = RecordType.STUDENT;
        reasonIllness = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, wires every clickable view to onClick, and attaches the text
        // watchers and checkbox listeners. All later methods rely on these view fields being set
        // here.
        View view = inflater.inflate(R.layout.fragment_service_p6601_request, container, false);

        mContinueButton = (ButtonWithLoader) view.findViewById(R.id.next_button);
        mContinueButton.setOnClickListener(this);

        mLoadIllnessFile = (ButtonWithLoader) view.findViewById(R.id.load_illness_file);
        mLoadIllnessFile.setOnClickListener(this);

        mLoadFile = (ButtonWithLoader) view.findViewById(R.id.load_file);
        mLoadFile.setOnClickListener(this);

        mLoadAbroadFile = (ButtonWithLoader) view.findViewById(R.id.load_abdroad_file);
        mLoadAbroad1File = (ButtonWithLoader) view.findViewById(R.id.load_abdroad1_file);
        mLoadAbroad2File = (ButtonWithLoader) view.findViewById(R.id.load_abdroad2_file);
        mLoadAbroad3File = (ButtonWithLoader) view.findViewById(R.id.load_abdroad3_file);
        mLoadAbroad4File = (ButtonWithLoader) view.findViewById(R.id.load_abdroad4_file);

        mLoadAbroadFile.setOnClickListener(this);
        mLoadAbroad1File.setOnClickListener(this);
        mLoadAbroad2File.setOnClickListener(this);
        mLoadAbroad3File.setOnClickListener(this);
        mLoadAbroad4File.setOnClickListener(this);

        mSignButton = (ButtonSignService) view.findViewById(R.id.request_button);
        // The fragment is passed twice because it implements both the sign-service callback and
        // the form-validation callback.
        mSignButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());

        childLayout          = (LinearLayout) view.findViewById(R.id.p66_01_child_layout);
        loadFileLayout       = (LinearLayout) view.findViewById(R.id.file_choose_layout);
        step1Layout          = (LinearLayout) view.findViewById(R.id.p66_01_step1_layout);
        step2Layout          = (LinearLayout) view.findViewById(R.id.p66_01_step2_layout);
        loadIllnessFileLayout = (LinearLayout) view.findViewById(R.id.file_illness_choose_layout);
        loadAbroadFileLayout = (LinearLayout) view.findViewById(R.id.file_abroad_choose_layout);

        mContactNumberTextView  = (EditText) view.findViewById(R.id.contact_number_edittext);
        mContactNumber1TextView = (EditText) view.findViewById(R.id.contact_number_1_edittext);
        mContactNumber2TextView = (EditText) view.findViewById(R.id.contact_number_2_edittext);
        mContactEmailTextView   = (EditText) view.findViewById(R.id.email_edittext);
        mChildInnTextView       = (EditText) view.findViewById(R.id.p66_01_child_iin_edittext);
        mSchoolNameTextView     = (EditText) view.findViewById(R.id.p66_01_school_edittext);
        mGradeTextView          = (EditText) view.findViewById(R.id.p66_01_grade_edittext);

        mContactEmailTextView.addTextChangedListener(emailWatcher);
        mContactNumberTextView.addTextChangedListener(contactNumberWatcher);
        mContactNumber1TextView.addTextChangedListener(contactNumber1Watcher);
        mContactNumber2TextView.addTextChangedListener(contactNumber2Watcher);
        mChildInnTextView.addTextChangedListener(childIinWatcher);

        warningNumber = (TextView) view.findViewById(R.id.warning_text_number);
        warningEmail  = (TextView) view.findViewById(R.id.warning_email_textview);
        addPhoneTextView   = (TextView) view.findViewById(R.id.add_phone_textview);
        addPhone1TextView  = (TextView) view.findViewById(R.id.add_phone_1_textview);
        childInnTextView = (TextView) view.findViewById(R.id.p66_01_child_iin_textview);
        childNotFoundTextView  = (TextView) view.findViewById(R.id.P66_01_record_not_textview);
        childNameBuIINTextView = (TextView) view.findViewById(R.id.p66_01_child_by_iin_textview);
        loadFileNameNTextView  = (TextView) view.findViewById(R.id.filename);
        fileWarningTextView    = (TextView) view.findViewById(R.id.warning_text_addfile);
        step1ValidateErrorTextView = (TextView) view.findViewById(R.id.p66_01_step1_validate_textview);
        illFileNameTextView    = (TextView) view.findViewById(R.id.illness_filename);
        abroadFileTextView     = (TextView) view.findViewById(R.id.abdroad_filename);
        abroad1FileTextView    = (TextView) view.findViewById(R.id.abdroad1_filename);
        abroad2FileTextView    = (TextView) view.findViewById(R.id.abdroad2_filename);
        abroad3FileTextView    = (TextView) view.findViewById(R.id.abdroad3_filename);
        abroad4FileTextView    = (TextView) view.findViewById(R.id.abdroad4_filename);

        childBirthDocTextView = (TextView) view.findViewById(R.id.p66_01_child_doc_textview);
        childRepresTextView   = (TextView) view.findViewById(R.id.p66_01_child_representative_textview);

        addPhoneTextView.setOnClickListener(this);
        addPhone1TextView.setOnClickListener(this);

        mParentRadioButton = (RadioButton) view.findViewById(R.id.P66_01_parent);
        mStudentRadioButton = (RadioButton) view.findViewById(R.id.P66_01_student);
        mRepresentativeRadioButton = (RadioButton) view.findViewById(R.id.P66_01_representative);

        mPurposeIllRadioButton = (RadioButton) view.findViewById(R.id.P66_01_ill);
        mPurposeAbroadRadioButton = (RadioButton) view.findViewById(R.id.P66_01_abroad);

        mParentRadioButton.setOnClickListener(this);
        mStudentRadioButton.setOnClickListener(this);
        mRepresentativeRadioButton.setOnClickListener(this);

        mPurposeIllRadioButton.setOnClickListener(this);
        mPurposeAbroadRadioButton.setOnClickListener(this);

        mRegionDialog  = new CustomDialog(getActivity(), 2);
        mRegionPicker  = (MGOVPicker) view.findViewById(R.id.pickerRegionSchools);
        mRegionPicker.bindDialog(mRegionDialog);


        // Each time the dialog is shown, the drill-down restarts from the top level ("0") with an
        // empty accumulated name.
        mRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                loadRegions(mRegionDialog, "0", "");
            }
        });
        agreement1          = (CheckBox) view.findViewById(R.id.p66_01_agreement1_checkBox);
        // The sign button appears only when both consents are checked and the current reason has
        // its documents: an illness certificate ID, or at least one abroad document ID. Unchecking
        // either box hides it at once.
        agreement1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && agreement2.isChecked()) {
                    if ((reasonIllness && !(hedIllDocumentId.isEmpty())) || (!reasonIllness && getAbroadDocs().length() > 0)) {
                        mSignButton.setVisibility(View.VISIBLE);
                    } else {
                        mSignButton.setVisibility(View.GONE);
                    }
                } else {
                    mSignButton.setVisibility(View.GONE);
                }
            }
        });
        agreement2          = (CheckBox) view.findViewById(R.id.p66_01_agreement2_checkBox);
        // Same rule as the first checkbox, tested from this box's side, so that the order in which
        // the two boxes are checked does not matter.
        agreement2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && agreement1.isChecked()) {
                    if ((reasonIllness && !(hedIllDocumentId.isEmpty())) || (!reasonIllness && getAbroadDocs().length() > 0)) {
                        mSignButton.setVisibility(View.VISIBLE);
                    } else {
                        mSignButton.setVisibility(View.GONE);
                    }
                } else {
                    mSignButton.setVisibility(View.GONE);
                }
            }
        });
        return view;
    }

    /**
     * Loads one level of the region hierarchy into the dialog and calls itself for the children of
     * the tapped item. regionName accumulates the path as "name, " pieces: picking A and then B
     * gives "A, B, ", and that is the text the picker shows once a level comes back empty.
     */
    private void loadRegions(final CustomDialog dialog, String code, final String regionName) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getProvinceHierarchical(getContext(), getServicePrefix(), code,
                new Response.Listener<ArrayList<Province>>() {
                    @Override
                    public void onResponse(final ArrayList<Province> regions) {
                        dialog.toggleDataLoading(false);
                        mRegionPicker.setText(regionName);
                        // An empty child list marks a leaf, so the dialog closes and the last
                        // tapped item stays in province.
                        if (regions.size() == 0) {
                            dialog.dismiss();
                        } else {
                            dialog.setItems(new ArrayList<>(regions), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // province is overwritten at each level, so it always holds
                                    // the deepest region picked, even if the user closes the
                                    // dialog early.
                                    province = regions.get(i);
                                    loadRegions(dialog, regions.get(i).code, regionName + regions.get(i).nameRu + ", ");
                                }
                            }, true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed request the dialog closes and the error goes to the shared
                        // HTTP error handler; province keeps whatever was picked before.
                        dialog.toggleDataLoading(false);
                        dialog.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                }
        );
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getServicePrefix() {
        // This prefix is passed to every dictionary, lookup, upload and sign call so that the back
        // end can tell which service the request belongs to.
        return ServicePrefixEnum.P66_01.get();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The stored email and phone are copied in only when the fields are empty, so anything the
        // user has typed survives a return to this fragment.
        if (mContactEmailTextView.getText().toString().equals("")) {
            mContactEmailTextView.setText(userEmail);
        }
        if (mContactNumberTextView.getText().toString().equals("")) {
            mContactNumberTextView.setText(numberToSend);
        }

        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public JSONObject getParamsForEDS() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getRequestParams();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * Builds the request body from the current form state. It reads province.code without a null
     * check, so it depends on a region having been picked; isStep1Valid and isFormValid both
     * require that.
     */
    private JSONObject getRequestParams() {
        JSONObject params   = new JSONObject();
        JSONObject contInfo = new JSONObject();
        try {

            params.put("declarantUin", getIIN());
            contInfo.put("email", mContactEmailTextView.getText().toString());
            contInfo.put("phones", getPhoneArray());
            params.put("contactInformation", contInfo);

            params.put("declarantStatus", recordType.getRole());
            params.put("schoolRegion", province.code);
            params.put("schoolName", mSchoolNameTextView.getText().toString());
            params.put("schoolClass", mGradeTextView.getText().toString());

            // The illness reason sends one certificate ID; the abroad reason sends the array from
            // getAbroadDocs instead.
            if (reasonIllness) {
                params.put("requestReason", "HEALTH_STATUS");
                params.put("medicalCertificate", hedIllDocumentId);
            } else {
                params.put("requestReason", "TRAVEL_ABROAD");
                params.put("foreignLivingCertificate", getAbroadDocs());
            }

            // Only the parent and representative roles add a child IIN and their own
            // supporting-document ID; the student role adds neither.
            switch (recordType) {
                case PARENT:
                    params.put("birthCertificate", hedbirthCertId);
                    params.put("childIin", mChildInnTextView.getText().toString());
                    break;
                case REPRESENTATIVE:
                    params.put("representativeLegalityDocument", hedRepresentativeId);
                    params.put("childIin", mChildInnTextView.getText().toString());
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            // If a put throws, the exception is only printed, and the params filled in up to that
            // point are still returned.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Collects the non-empty phone fields in display order, with formatting stripped by
     * clearPhone. If only the first and third fields are filled, the array has two entries.
     */
    private JSONArray getPhoneArray() {
        JSONArray phones = new JSONArray();
        if (!mContactNumberTextView.getText().toString().equals("")) {
            phones.put(clearPhone(mContactNumberTextView.getText().toString()));
        }
        if (!mContactNumber1TextView.getText().toString().equals("")) {
            phones.put(clearPhone(mContactNumber1TextView.getText().toString()));
        }
        if (!mContactNumber2TextView.getText().toString().equals("")) {
            phones.put(clearPhone(mContactNumber2TextView.getText().toString()));
        }
        return phones;
    }

    /**
     * Packs the filled abroad slots, in slot order, into a JSON array and skips the empty ones. If
     * slots one and three have IDs, the result is [id1, id3], length 2, which is enough for
     * isFormValid.
     */
    private JSONArray getAbroadDocs() {
        JSONArray abroadDocs = new JSONArray();
        if (!hedAbroad1DocumentId.isEmpty()) {
            abroadDocs.put(hedAbroad1DocumentId);
        }
        if (!hedAbroad2DocumentId.isEmpty()) {
            abroadDocs.put(hedAbroad2DocumentId);
        }
        if (!hedAbroad3DocumentId.isEmpty()) {
            abroadDocs.put(hedAbroad3DocumentId);
        }
        if (!hedAbroad4DocumentId.isEmpty()) {
            abroadDocs.put(hedAbroad4DocumentId);
        }
        if (!hedAbroad5DocumentId.isEmpty()) {
            abroadDocs.put(hedAbroad5DocumentId);
        }
        return abroadDocs;
    }

    /**
     * Removes parentheses, dashes and spaces but keeps every other character. For example, "+7
     * (701) 123-45-67" becomes "+77011234567".
     */
    private String clearPhone(String phone) {
        return phone.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The student role hides both the child section and the document upload, because the
            // request carries no child data.
            case R.id.P66_01_student:
                recordType = RecordType.STUDENT;
                childLayout.setVisibility(View.GONE);
                loadFileLayout.setVisibility(View.GONE);
                break;
            case R.id.P66_01_parent:
                // The parent role shows the child IIN but hides the upload; the upload appears
                // only after the birth-record lookup fails in childIinWatcher.
                recordType = RecordType.PARENT;
                childLayout.setVisibility(View.VISIBLE);
                loadFileLayout.setVisibility(View.GONE);
                childBirthDocTextView.setVisibility(View.GONE);
                childRepresTextView.setVisibility(View.GONE);
                break;
            case R.id.P66_01_representative:
                // The representative role always needs a legality document, so the upload is shown
                // together with its hint.
                recordType = RecordType.REPRESENTATIVE;
                childLayout.setVisibility(View.VISIBLE);
                loadFileLayout.setVisibility(View.VISIBLE);
                childBirthDocTextView.setVisibility(View.GONE);
                childRepresTextView.setVisibility(View.VISIBLE);
                break;
            // Switching the reason swaps the two upload sections. Uploaded IDs from the other
            // reason are kept but are not sent, because getRequestParams reads only the current
            // reason's fields.
            case R.id.P66_01_ill:
                reasonIllness = true;
                loadAbroadFileLayout.setVisibility(View.GONE);
                loadIllnessFileLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.P66_01_abroad:
                reasonIllness = false;
                loadIllnessFileLayout.setVisibility(View.GONE);
                loadAbroadFileLayout.setVisibility(View.VISIBLE);
                break;
            // The first tap reveals the second phone field and swaps in the link for the third;
            // the second tap reveals the third field and removes its link.
            case R.id.add_phone_textview:
                mContactNumber1TextView.setVisibility(View.VISIBLE);
                addPhoneTextView.setVisibility(View.GONE);
                addPhone1TextView.setVisibility(View.VISIBLE);
                break;
            case R.id.add_phone_1_textview:
                mContactNumber2TextView.setVisibility(View.VISIBLE);
                addPhone1TextView.setVisibility(View.GONE);
                break;
            case R.id.next_button:
                // Step one is hidden only after it validates; otherwise the error text stays
                // visible and the user remains on step one.
                if (isStep1Valid()) {
                    step2Layout.setVisibility(View.VISIBLE);
                    step1Layout.setVisibility(View.GONE);
                    step1ValidateErrorTextView.setVisibility(View.GONE);
                } else {
                    step1ValidateErrorTextView.setVisibility(View.VISIBLE);
                }
                break;
            // The single upload button's meaning depends on the role; for the student role the
            // click does nothing.
            case R.id.load_file:
                if (recordType == RecordType.PARENT) {
                    addFile(P6601FileType.BIRTH_CERTIFICATE);
                } else if (recordType == RecordType.REPRESENTATIVE) {
                    addFile(P6601FileType.REPRESENTATIVE_FILE);
                }
                break;
            case R.id.load_illness_file:
                addFile(P6601FileType.ILLNESS_FILE);
                break;
            case R.id.load_abdroad_file:
                addFile(P6601FileType.ABROAD_FILE);
                break;
            case R.id.load_abdroad1_file:
                addFile(P6601FileType.ABROAD_FILE1);
                break;
            case R.id.load_abdroad2_file:
                addFile(P6601FileType.ABROAD_FILE2);
                break;
            case R.id.load_abdroad3_file:
                addFile(P6601FileType.ABROAD_FILE3);
                break;
            case R.id.load_abdroad4_file:
                addFile(P6601FileType.ABROAD_FILE4);
                break;
        }
    }

    /**
     * Passes when school name, grade and email are non-empty and a region is picked. For the
     * parent and representative roles it also needs a child IIN: a parent needs a found birth
     * record or an uploaded certificate, and a representative needs the looked-up name and an
     * uploaded legality document.
     */
    private boolean isStep1Valid() {
        if (!(mSchoolNameTextView.getText().toString().isEmpty())
                && !(mGradeTextView.getText().toString().isEmpty())
                && !(mContactEmailTextView.getText().toString().isEmpty())
                && getPhoneArray().length() >= 0
                && province != null) {
            if (recordType != RecordType.STUDENT) {
                if (mChildInnTextView.getText().toString().isEmpty()) {
                    return false;
                }
                // childNameBuIINTextView is filled only by a successful lookup, so an empty name
                // means the child's IIN was not confirmed.
                if (recordType == RecordType.REPRESENTATIVE && childNameBuIINTextView.getText().toString().isEmpty()) {
                    return false;
                }
                if (recordType == RecordType.PARENT) {
                    // A found birth record replaces the uploaded certificate, so either one is
                    // enough.
                    if (birthRecord == null && hedbirthCertId == null) {
                        return false;
                    }
                } else {
                    if (hedRepresentativeId == null) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Requests the user's stored email. Only a response with a contact and response code 100 sets
     * userEmail; in every other case it stays unchanged.
     */
    private void getUserEmail() {
        CitizenData.getEmail(
                getActivity(),
                new Response.Listener<EmailModel>() {
                    @Override
                    public void onResponse(EmailModel response) {
                        if (response != null && response.contact != null && response.responseInfo != null &&
                                response.responseInfo.code == 100) {
                            userEmail = response.contact.value;
                        } else {
                            System.out.println("email did not find");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.getMessage());
                    }
                }
        );
    }

    /**
     * Opens the file chooser with all files allowed; the file type's value is the request code,
     * which onActivityResult maps back to the type.
     */
    private void addFile(P6601FileType fileType) {
        startActivityForResult(new Intent(getActivity(), FileChooser.class)
                .putExtra(ExtrasUtils.EXTRA_ALL_FILES, true), fileType.getValue());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            P6601FileType p6601FileType = P6601FileType.getP6601FileType(requestCode);
            String fileName = data.getStringExtra(ExtrasUtils.EXTRA_GET_FILE_NAME); //return name
            String filePathName = data.getStringExtra("FilePath");
            File file = new File(filePathName); //return file
            // A rejected file leaves the previous file, label and document ID for that slot
            // unchanged; the user sees the error dialog from validateAttach.
            if (!validateAttach(file, p6601FileType)) {
                return;
            }
            // Only the role-document files are kept in fields; the illness and abroad files just
            // update their labels, because only the upload result is stored for them.
            switch (p6601FileType) {
                case REPRESENTATIVE_FILE:
                    fileRepresentative = file;
                    loadFileNameNTextView.setVisibility(View.VISIBLE);
                    loadFileNameNTextView.setText(file.getName());
                    break;
                case BIRTH_CERTIFICATE:
                    fileBirthCertificate = file;
                    loadFileNameNTextView.setVisibility(View.VISIBLE);
                    loadFileNameNTextView.setText(file.getName());
                    break;
                case ILLNESS_FILE:
                    illFileNameTextView.setText(file.getName());
                    break;
                case ABROAD_FILE:
                    abroadFileTextView.setText(file.getName());
                    break;
                case ABROAD_FILE1:
                    abroad1FileTextView.setText(file.getName());
                    break;
                case ABROAD_FILE2:
                    abroad2FileTextView.setText(file.getName());
                    break;
                case ABROAD_FILE3:
                    abroad3FileTextView.setText(file.getName());
                    break;
                case ABROAD_FILE4:
                    abroad4FileTextView.setText(file.getName());
                    break;
            }
            // The name is shown before the upload finishes; the slot counts as filled only when
            // uploadToHed's response stores a document ID.
            uploadToHed(file, p6601FileType);
        }
    }

    /**
     * Rejects a file whose extension is not in the type's valid list or whose size is over 5 *
     * 1024 * 1024 = 5,242,880 bytes, and shows a dialog for each case.
     */
    private boolean validateAttach(File file, P6601FileType fileType) {
        // Takes the text after the last dot: "scan.pdf" gives "pdf". With no dot, lastIndexOf
        // returns -1, so the whole file name is used as the extension.
        String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        System.out.println("ext: " + ext);
        if (!fileType.getValidExt().contains(ext)) {
            openDialog(R.string.p66_01_file_format_error);
            return false;
        }
        if (file.length() > 5 * 1024 * 1024) {
            openDialog(R.string.p66_01_file_overflow_error);
            return false;
        }
        return true;
    }

    /**
     * Builds the upload body from the user's IIN, the type's document code and the file, then
     * sends it. On success the returned document ID goes into the field that matches the type.
     */
    private void uploadToHed(File file, final P6601FileType type) {
        JSONObject uploadParams = HEDRequestData.getJsonObject(
                getActivity(),
                getIIN(),
                type.getHedCode(),
                file,
                getServicePrefix());

        HEDRequestData.uploadToHed(
                getActivity(),
                getServicePrefix(),
                uploadParams,
                new Response.Listener<DocUploadResponse>(){
                    @Override
                    public void onResponse(DocUploadResponse response) {
                        // The abroad slots are shifted by one: ABROAD_FILE fills
                        // hedAbroad1DocumentId, and so on up to ABROAD_FILE4, which fills
                        // hedAbroad5DocumentId.
                        if (response != null) {
                            switch (type) {
                                case REPRESENTATIVE_FILE:
                                    hedRepresentativeId = response.documentId;
                                    break;
                                case BIRTH_CERTIFICATE:
                                    hedbirthCertId = response.documentId;
                                    break;
                                case ILLNESS_FILE:
                                    hedIllDocumentId = response.documentId;
                                    break;
                                case ABROAD_FILE:
                                    hedAbroad1DocumentId = response.documentId;
                                    break;
                                case ABROAD_FILE1:
                                    hedAbroad2DocumentId = response.documentId;
                                    break;
                                case ABROAD_FILE2:
                                    hedAbroad3DocumentId = response.documentId;
                                    break;
                                case ABROAD_FILE3:
                                    hedAbroad4DocumentId = response.documentId;
                                    break;
                                case ABROAD_FILE4:
                                    hedAbroad5DocumentId = response.documentId;
                                    break;
                            }
                        } else {
                            // An empty response and a network error show the same dialog, and the
                            // slot's previous document ID is kept.
                            openDialog(R.string.error_uploadtohed);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        openDialog(R.string.error_uploadtohed);
                    }
                });
    }

    /**
     * Shows a one-off message dialog; each call creates a new dialog.
     */
    private void openDialog(int msg) {
        CustomDialog dialog = new CustomDialog(getActivity(), 2);
        dialog.setMessage(msg);
        dialog.show();
    }

    @Override
    public boolean isFormValid() {
        // Besides step 1 and both agreements, the form passes either with an uploaded medical
        // certificate under the illness reason, or with at least one abroad document under the
        // abroad reason.
        if (isStep1Valid() && agreement1.isChecked() && agreement2.isChecked()) {
            if (reasonIllness && !hedIllDocumentId.isEmpty()) {
                return true;
            }
            if (!reasonIllness && getAbroadDocs().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats the main phone field as the user types. previousLength and mVerifChanges are
     * captured before each change so that afterTextChanged can tell typing from pasting.
     */
    TextWatcher contactNumberWatcher = new TextWatcher() {
        int previousLength = 0;
        private int mVerifChanges;

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int before, int count) {
            previousLength = mContactNumberTextView.getText().toString().length();
            mVerifChanges = count;
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable ae) {
            String phoneNumber = mContactNumberTextView.getText().toString();
            // The listener is removed while the text is rewritten and added back afterwards;
            // without this, setText would call this watcher again without end.
            mContactNumberTextView.removeTextChangedListener(this);
            // Inserting more than two characters at once, for example by pasting, reformats the
            // whole string. Typing one or two characters is formatted in place from the previous
            // length.
            if ((mVerifChanges == 10) || (mVerifChanges > 2)) {
                mContactNumberTextView.setText(GlobalUtils.mobilePhonePlainText2REGEX(phoneNumber));
            } else {
                GlobalUtils.inputMobilePhonePretty(
                        phoneNumber,
                        ae,
                        previousLength);
            }
            mContactNumberTextView.addTextChangedListener(this);
            // The shared phone warning is hidden as soon as this field has any text; nothing here
            // shows it again.
            if (!(mContactNumberTextView.getText().toString().isEmpty())) {
                warningNumber.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same formatting as contactNumberWatcher, applied to the second phone field.
     */
    TextWatcher contactNumber1Watcher = new TextWatcher() {
        int previousLength = 0;
        private int mVerifChanges;

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int before, int count) {
            previousLength = mContactNumber1TextView.getText().toString().length();
            mVerifChanges = count;
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable ae) {
            String phoneNumber = mContactNumber1TextView.getText().toString();
            mContactNumber1TextView.removeTextChangedListener(this);
            if ((mVerifChanges == 10) || (mVerifChanges > 2)) {
                mContactNumber1TextView.setText(GlobalUtils.mobilePhonePlainText2REGEX(phoneNumber));
            } else {
                GlobalUtils.inputMobilePhonePretty(
                        phoneNumber,
                        ae,
                        previousLength);
            }
            mContactNumber1TextView.addTextChangedListener(this);
            if (!(mContactNumber1TextView.getText().toString().isEmpty())) {
                warningNumber.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same formatting as contactNumberWatcher, applied to the third phone field.
     */
    TextWatcher contactNumber2Watcher = new TextWatcher() {
        int previousLength = 0;
        private int mVerifChanges;

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int before, int count) {
            previousLength = mContactNumber2TextView.getText().toString().length();
            mVerifChanges = count;
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable ae) {
            String phoneNumber = mContactNumber2TextView.getText().toString();
            mContactNumber2TextView.removeTextChangedListener(this);
            if ((mVerifChanges == 10) || (mVerifChanges > 2)) {
                mContactNumber2TextView.setText(GlobalUtils.mobilePhonePlainText2REGEX(phoneNumber));
            } else {
                GlobalUtils.inputMobilePhonePretty(
                        phoneNumber,
                        ae,
                        previousLength);
            }
            mContactNumber2TextView.addTextChangedListener(this);
            if (!(mContactNumber2TextView.getText().toString().isEmpty())) {
                warningNumber.setVisibility(View.GONE);
            }
        }

    };
    /**
     * Hides the warning and stores the address whenever the email is valid. It shows the warning
     * for non-empty invalid text and leaves the warning as it is when the field is emptied.
     */
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String email = mContactEmailTextView.getText().toString();
            if (Validator.isvalidEmail(email)) {
                warningEmail.setVisibility(View.GONE);
                userEmail = email;
            } else if (!email.equals("")) {
                warningEmail.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Looks up the child's IIN once it passes the validator, choosing the lookup by role. It
     * clears the previous result whenever the IIN becomes invalid, so that step one cannot pass on
     * a stale lookup.
     */
    TextWatcher childIinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String iin = mChildInnTextView.getText().toString();
            // The student role makes no lookup even for a valid IIN, because the child section is
            // hidden for it.
            if (Validator.isValidIin(iin)) {
                if (recordType == RecordType.PARENT) {
                    // The parent role asks for a birth record; a found record lets step one pass
                    // without uploading a certificate.
                    ZagsData.getBirthWithUser(
                            getActivity(),
                            getServicePrefix(),
                            iin,
                            new Response.Listener<BirthRecord>() {
                                @Override
                                public void onResponse(final BirthRecord response) {
                                    // The answer may arrive after the fragment has left its
                                    // activity, so the views are updated only while an activity is
                                    // attached.
                                    if (getActivity() != null) {
                                        // A record counts as found only when its registry code is
                                        // non-null and non-empty.
                                        if (response != null && response.getZags() != null &&
                                                response.getZags().getCode() != null &&
                                                !"".equals(response.getZags().getCode())) {
                                            // Builds "Last First Middle" and skips any part that
                                            // is null; a record with no first or middle name gives
                                            // just the last name.
                                            String name = response.getChild().getName().getLastName();
                                            if (response.getChild().getName().getFirstName() != null) {
                                                name += " " + response.getChild().getName().getFirstName();
                                            }
                                            if (response.getChild().getName().getMiddleName() != null) {
                                                name += " " + response.getChild().getName().getMiddleName();
                                            }
                                            birthRecord = response;
                                            childNameBuIINTextView.setText(name);
                                            childNameBuIINTextView.setVisibility(View.VISIBLE);

                                            childNotFoundTextView.setVisibility(View.GONE);
                                        } else {
                                            // If no record is found, any earlier record is dropped
                                            // and the upload is shown with the birth-certificate
                                            // hint, so the parent can upload a certificate
                                            // instead.
                                            birthRecord = null;
                                            childNameBuIINTextView.setText("");
                                            childNameBuIINTextView.setVisibility(View.GONE);
                                            childNotFoundTextView.setVisibility(View.VISIBLE);
                                            loadFileLayout.setVisibility(View.VISIBLE);
                                            childBirthDocTextView.setVisibility(View.VISIBLE);
                                            childRepresTextView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    GlobalUtils.handleHttpError(getActivity(), error);
                                }
                            });
                } else if (recordType == RecordType.REPRESENTATIVE) {
                    // The representative role only confirms that a person with this IIN exists and
                    // shows their name; isStep1Valid reads that name.
                    UserData.getPersons(
                            getActivity(),
                            getServicePrefix(),
                            iin,
                            new Response.Listener<PersonShort>() {
                                @Override
                                public void onResponse(final PersonShort response) {
                                    // A null response clears the name, so isStep1Valid fails for
                                    // the representative until another IIN is found.
                                    if (response != null) {
                                        String name = response.name.lastName;
                                        if (response.name.firstName != null) {
                                            name += " " + response.name.firstName;
                                        }
                                        if (response.name.middleName != null) {
                                            name += " " + response.name.middleName;
                                        }
                                        childNameBuIINTextView.setText(name);
                                        childNameBuIINTextView.setVisibility(View.VISIBLE);
                                        childNotFoundTextView.setVisibility(View.GONE);

                                        childBirthDocTextView.setVisibility(View.GONE);
                                        childRepresTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        childNameBuIINTextView.setText("");
                                        childNotFoundTextView.setVisibility(View.VISIBLE);
                                        childNameBuIINTextView.setVisibility(View.GONE);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    GlobalUtils.handleHttpError(getActivity(), error);
                                }
                            }
                    );
                }
            } else {
                // An invalid or partial IIN drops any earlier lookup result and hides both the
                // name and the not-found text.
                birthRecord = null;
                childNameBuIINTextView.setText("");
                childNameBuIINTextView.setVisibility(View.GONE);
                childNotFoundTextView.setVisibility(View.GONE);
            }
        }
    };
}
