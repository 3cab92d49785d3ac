/*
 * Runs a two-step form that collects a request about a child and builds the JSON payload that
 * ButtonSignService signs. onCreateView wires the views and starts married(). The server's answer,
 * together with the user's sex taken from the stored IIN, decides whether birth certificates or
 * the region, education and income lists load first, and which parent is the mother. Step 1
 * collects region, registry office, phone, education, income or workplace and spouse data, and
 * Continue chains checkSpouse, getBirthCert and validateMother before step 2 appears. Step 2 picks
 * a certificate, checks the child's age on the server and collects names. Every input change calls
 * isFormValid, which reads the fields these asynchronous callbacks write.
 */
package kz.fentabex.egov.mgov.fragment.p215;

import android.app.ProgressDialog;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.MarriageRegistrationData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.logic.ZagsData;
import kz.fentabex.egov.mgov.model.DistrictDictionary;
import kz.fentabex.egov.mgov.model.DistrictItem;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.p215.BirthCertificateResponse;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the married checkbox, the Continue button and the rules text, and
 * as the payload source and form validator for mSignButton.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener,
        ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    /**
     * Holds one RadioButton per birth certificate, and each button's id is its list index, so the
     * checked id indexes birthCert.birthCertificates directly.
     */
    private RadioGroup childsRadioGroup;
    /**
     * Filled in getBirthCert with the same buttons that are added to childsRadioGroup.
     */
    private RadioButton[] _listOfChilds = null;


    /**
     * Reads the user's IIN from shared preferences on every call; it is the declarant IIN in the
     * payload and the mother's IIN when the user is not male.
     */
    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * Shows the chosen child's birth date, filled from the certificate rather than typed.
     */
    private MGOVPicker mChildBirthDateEditText;
    private EditText mChildGenderEditText;
    private EditText mChildLastNameEditText;
    private EditText mChildMiddleNameEditText;
    private EditText mChildNameEditText;
    private CustomDialog mEducationCustomDialog;
    /**
     * Fields ending in 1 mirror the unsuffixed ones for the spouse: their values go into the
     * spouse object of the payload, while the unsuffixed ones go into declarant.
     */
    private CustomDialog mEducationCustomDialog1;
    private MGOVPicker mEducationPicker;
    private MGOVPicker mRagsPicker;
    private MGOVPicker mEducationPicker1;
    private MGOVPicker mRegionPicker;
    private Boolean hasEducation;
    private Boolean hasIncome;

    private CustomDialog mIncomeCustomDialog;
    private CustomDialog mIncomeCustomDialog1;

    private ProgressDialog mWaitingProgressBar;
    private MGOVPicker mIncomePicker;
    private MGOVPicker mIncomePicker1;

    private CustomDialog mSelectRegionDialog;
    private CustomDialog mSelectRagsDialog;
    private LinearLayout mSpouseInfo;
    /**
     * Dictionary id chosen in the declarant education dialog; isFormValid treats null or empty as
     * not chosen.
     */
    private String mEducationCode;
    private String mEducationCode1;
    private LinearLayout mSpouseFioLayout;

    private String mIncomeCode1;
    private TextView mWorkPlaceTextView;
    private TextView mWorkPlaceTextView1;
    private LinearLayout mStep1;
    private EditText mWorkplace;
    private EditText mPhoneNumberEditText;
    private EditText mSpouseIinEdittext;
    private TextView mRulesTextView;
    private LinearLayout mStep2;
    private EditText mSpouseLastnameEditText;
    private EditText mSpouseMiddleNameEditText;
    private EditText mWorkplace1;
    private CheckBox mIsMarriedCheckBox;
    /**
     * Null until married() gets a reply, and true only when the server answers true. It selects
     * whether getParamsForEDS sends a spouse or a father object, and it makes an empty spouse IIN
     * an error in checkSpouse.
     */
    private Boolean married;
    private EditText mSpouseNameEditText;
    private TextView fioTextView;
    private TextView mCurrentParentTextView;
    private TextView mSecondParentTextView;
    private ButtonSignService mSignButton;
    /**
     * Registry office picked in the second dialog; its id becomes zagsCode in the payload.
     */
    private Province zags;
    private ButtonWithLoader mContinueButton;
    private String mIncomeCode;
    private TextView mRagsTextView;

    /**
     * Index of the checked certificate, or -1 while no child is chosen, which keeps Sign disabled.
     */
    private int childId = -1;
    /**
     * Set only by the childAge reply, and reset to false on each new selection, so Sign stays off
     * until the server confirms the age.
     */
    private boolean mChildIsAge = false;
    /**
     * Cached certificate response; once set, getBirthCert skips the request and goes straight to
     * validateMother.
     */
    private BirthCertificateResponse birthCert;
    /**
     * Passes args through setArguments so they are kept when the system recreates the fragment.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the six pick-list dialogs before inflating, because the pickers bind to them further
     * down. It then finds the views, attaches listeners and starts the married() request. The
     * visibility set at the end depends on isMale.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSelectRegionDialog = new CustomDialog(getActivity(), 2);
        mSelectRagsDialog = new CustomDialog(getActivity(), 2);
        mEducationCustomDialog = new CustomDialog(getActivity(), 2);
        mIncomeCustomDialog = new CustomDialog(getActivity(), 2);
        mEducationCustomDialog1 = new CustomDialog(getActivity(), 2);
        mIncomeCustomDialog1 = new CustomDialog(getActivity(), 2);

        View view = inflater.inflate(R.layout.fragment_service_p2_15_request, container, false);

        mIsMarriedCheckBox = (CheckBox) view.findViewById(R.id.married_checkBox);
        mIsMarriedCheckBox.setOnClickListener(this);

        mSpouseInfo = (LinearLayout) view.findViewById(R.id.spouse_info_layout);
        mSpouseFioLayout = (LinearLayout) view.findViewById(R.id.spouse_fio_layout);
        mStep1 = (LinearLayout) view.findViewById(R.id.step_1);
        mStep2 = (LinearLayout) view.findViewById(R.id.step_2);

        mPhoneNumberEditText = (EditText) view.findViewById(R.id.phone_edittext);
        mWorkplace = (EditText) view.findViewById(R.id.workplace_edittext);
        mWorkplace1 = (EditText) view.findViewById(R.id.workplace_edittext1);
        mSpouseIinEdittext = (EditText) view.findViewById(R.id.spouse_iin_edittext);
        mSpouseLastnameEditText = (EditText) view.findViewById(R.id.spouse_surname_edittext);
        mSpouseNameEditText = (EditText) view.findViewById(R.id.spouse_name_edittext);
        mSpouseMiddleNameEditText = (EditText) view.findViewById(R.id.spouse_middle_name_edittext);
        mChildGenderEditText = (EditText) view.findViewById(R.id.child_gender_edittext);
        mChildLastNameEditText = (EditText) view.findViewById(R.id.child_surname_edittext);
        mChildNameEditText = (EditText) view.findViewById(R.id.child_name_edittext);
        mChildMiddleNameEditText = (EditText) view.findViewById(R.id.child_middle_name_edittext);
        mChildBirthDateEditText = (MGOVPicker) view.findViewById(R.id.pickerDateOfBirth);

        mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_button);
        mRagsPicker = (MGOVPicker) view.findViewById(R.id.rags_button);
        mEducationPicker = (MGOVPicker) view.findViewById(R.id.education_button);
        mIncomePicker = (MGOVPicker) view.findViewById(R.id.income_picker);
        mEducationPicker1 = (MGOVPicker) view.findViewById(R.id.education_button1);
        mIncomePicker1 = (MGOVPicker) view.findViewById(R.id.income_picker1);

        mContinueButton = (ButtonWithLoader) view.findViewById(R.id.goto_step2);

        mSignButton = (ButtonSignService) view.findViewById(R.id.sign_button);
        // Registers this fragment as the source of payloads and validation for signing, under this
        // service's prefix and title.
        mSignButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        // Each name watcher re-runs isFormValid, so the buttons follow every keystroke.
        mChildLastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isFormValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mChildNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isFormValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mChildMiddleNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isFormValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        childsRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroupChilds);
        childsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // A cleared group reports -1; the child fields are then left unchanged, but
                // isFormValid still runs.
                if(group.getCheckedRadioButtonId() != -1) {
                    // Radio ids were set to list indexes in getBirthCert, so childId indexes the
                    // certificate list.
                    childId = group.getCheckedRadioButtonId();
                    // Reset before the asynchronous age check, so Sign cannot be enabled for the
                    // new child on the previous child's result.
                    mChildIsAge = false;
                    birthCert.birthCertificates.get(childId);
                    mChildGenderEditText.setText(birthCert.birthCertificates.get(childId).sex);
                    mChildBirthDateEditText.setText(GlobalUtils.GetDateAsString((long) birthCert.birthCertificates.get(childId).dateOfBirth));
                    // Formats the birth timestamp in the Asia/Almaty zone with an English-locale
                    // pattern, appends the literal suffix, and sends the text for the server age
                    // check.
                    childIsAge(getFormattedDate(birthCert.birthCertificates.get(childId).dateOfBirth, "EEE MMM d yyyy HH:mm:ss Z") + "/2");
                }
                isFormValid();
            }
        });

        mRagsTextView = (TextView) view.findViewById(R.id.rags_textview);
        fioTextView = (TextView) view.findViewById(R.id.spouse_name_textview);
        mCurrentParentTextView = (TextView) view.findViewById(R.id.current_parent_info_textview);
        mSecondParentTextView = (TextView) view.findViewById(R.id.second_parent_info_textview);
        mWorkPlaceTextView = (TextView) view.findViewById(R.id.workplace_textview);
        mWorkPlaceTextView1 = (TextView) view.findViewById(R.id.workplace_textview1);
        mRulesTextView = (TextView) view.findViewById(R.id.rules_textview);
        mRulesTextView.setOnClickListener(this);

        // Each picker opens its own dialog, and the dialogs stay empty until the dictionary
        // requests fill them.
        mEducationPicker.bindDialog(mEducationCustomDialog);
        mIncomePicker.bindDialog(mIncomeCustomDialog);

        mEducationPicker1.bindDialog(mEducationCustomDialog1);
        mIncomePicker1.bindDialog(mIncomeCustomDialog1);

        mRegionPicker.bindDialog(mSelectRegionDialog);
        mRagsPicker.bindDialog(mSelectRagsDialog);

        mRegionPicker.setEnabled(true);
        mRagsPicker.setEnabled(true);

        // A full 12-character IIN triggers a person lookup. Any other length hides the lookup
        // result and the spouse details, so a previous name never stays on screen while the user
        // is typing.
        mSpouseIinEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mSpouseIinEdittext.getText().toString().length() == 12) {
                    getPerson(mSpouseIinEdittext.getText().toString());
                } else {
                    fioTextView.setVisibility(View.GONE);
                    mSpouseInfo.setVisibility(View.GONE);
                    // A woman who has not ticked the married box types the father's name by hand,
                    // so the manual name fields come back.
                    if (!isMale() && !mIsMarriedCheckBox.isChecked())
                        mSpouseFioLayout.setVisibility(View.VISIBLE);
                    // The 12-character branch does not call isFormValid here, because getPerson
                    // calls it when its reply arrives.
                    isFormValid();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mContinueButton.setOnClickListener(this);

        mSpouseLastnameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isFormValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSpouseNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isFormValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Prefills the stored phone number; the watcher is added afterwards, so this prefill does
        // not run isFormValid.
        mPhoneNumberEditText.setText(SharedPreferencesUtils.getPhoneNumber(getActivity()));

        mPhoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isFormValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Starts the server-driven flow; most of the network loading follows from its reply.
        married();

        // Only a woman sees the married checkbox. For a man the manual name block is hidden, and
        // the section titles switch so that he is shown as the father and the other parent as the
        // mother.
        if (!isMale()) {
            mIsMarriedCheckBox.setVisibility(View.VISIBLE);
        } else {
            mIsMarriedCheckBox.setVisibility(View.GONE);
            mSpouseFioLayout.setVisibility(View.GONE);

            mCurrentParentTextView.setText(R.string.p215_father_info_title);
            mSecondParentTextView.setText(R.string.p215_mother_info_title);
        }
        return view;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P2_15.get();
    }


    /**
     * Loads the regions into mSelectRegionDialog. Picking a region shows the registry office
     * picker and loads that region's offices by its id. Errors go to the shared HTTP error handler
     * and leave the dialog empty.
     */
    private void getZagsDistrict() {
        DictionaryData.getZagsDistricts(getContext(), "", getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> provinces) {
                // The dialog gets a copy of the list while the click handler reads the captured
                // provinces list, so a position means the same entry in both.
                mSelectRegionDialog.setItems(new ArrayList<>(provinces), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mSelectRegionDialog.toggleDataLoading(false);
                        mSelectRegionDialog.dismiss();
                        mRegionPicker.setText(provinces.get(position).toString());
                        // The region's id is the code for the office request.
                        getZagses(provinces.get(position).id);
                        mRagsTextView.setVisibility(View.VISIBLE);
                        mRagsPicker.setVisibility(View.VISIBLE);
                        isFormValid();
                    }
                }, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    /**
     * Loads the registry offices for one region code; the picked Province is kept in zags for the
     * payload.
     */
    private void getZagses(String code) {
        DictionaryData.getZages(getContext(), code, getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> provinces) {
                mSelectRagsDialog.setItems(new ArrayList<>(provinces), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        zags = provinces.get(position);
                        mRagsPicker.setText(provinces.get(position).toString());
                        mSelectRagsDialog.toggleDataLoading(false);
                        mSelectRagsDialog.dismiss();
                        isFormValid();
                    }
                }, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    /**
     * Requests the education dictionary and fills both the declarant and the spouse dialogs from
     * the same items. The declarant picker is disabled while the request runs. A null reply shows
     * a server fault dialog and leaves both dialogs empty.
     */
    private void getEducationList() {
        mEducationCustomDialog.toggleDataLoading(true);
        mEducationPicker.setEnabled(false);
        MarriageRegistrationData.getRegionList(getActivity(), getServicePrefix(), MarriageRegistrationData.LINEAR, MarriageRegistrationData.AREATYPES.ZAGS_EDUCATION, "", new Response.Listener<DistrictDictionary>() {
            @Override
            public void onResponse(DistrictDictionary response) {
                mEducationCustomDialog.toggleDataLoading(false);
                mEducationPicker.setEnabled(true);
                if (response == null) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    hasEducation = true;
                    mEducationCustomDialog.setItems(new ArrayList<>(Arrays.asList(response.items)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEducationCustomDialog.dismiss();
                            // The adapter's item supplies both the id that is stored and the label
                            // that is shown.
                            mEducationCode = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                            mEducationPicker.setText(((DistrictItem) parent.getAdapter().getItem(position)).toString());
                            isFormValid();
                        }
                    });
                    mEducationCustomDialog1.setItems(new ArrayList<>(Arrays.asList(response.items)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEducationCustomDialog1.dismiss();
                            mEducationCode1 = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                            mEducationPicker1.setText(((DistrictItem) parent.getAdapter().getItem(position)).toString());
                            isFormValid();
                        }
                    });
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mEducationCustomDialog.toggleDataLoading(false);
                mEducationCustomDialog.dismiss();
                mEducationPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Works like getEducationList but for income sources. Picking an income hides the matching
     * workplace field, because isFormValid accepts either an income code or workplace text.
     */
    private void getIncomeList() {
        mIncomeCustomDialog.toggleDataLoading(true);
        mIncomePicker.setEnabled(false);
        MarriageRegistrationData.getRegionList(getActivity(), getServicePrefix(), MarriageRegistrationData.LINEAR, MarriageRegistrationData.AREATYPES.ZAGS_PROFIT, "", new Response.Listener<DistrictDictionary>() {
            @Override
            public void onResponse(DistrictDictionary response) {
                mIncomeCustomDialog.toggleDataLoading(false);
                mIncomePicker.setEnabled(true);
                if (response == null) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    hasIncome = true;
                    mIncomeCustomDialog.setItems(new ArrayList<>(Arrays.asList(response.items)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mIncomeCustomDialog.dismiss();
                            mIncomeCode = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                            mIncomePicker.setText(((DistrictItem) parent.getAdapter().getItem(position)).toString());
                            // Only the visibility changes, so any workplace text typed earlier
                            // stays and still goes into workPlace in the payload.
                            mWorkplace.setVisibility(View.GONE);
                            mWorkPlaceTextView.setVisibility(View.GONE);
                            isFormValid();
                        }
                    });
                    mIncomeCustomDialog1.setItems(new ArrayList<>(Arrays.asList(response.items)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mIncomeCustomDialog1.dismiss();
                            mIncomeCode1 = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                            mIncomePicker1.setText(((DistrictItem) parent.getAdapter().getItem(position)).toString());
                            mWorkplace1.setVisibility(View.GONE);
                            mWorkPlaceTextView1.setVisibility(View.GONE);
                            isFormValid();
                        }
                    });
                }
                // Runs after both reply branches, so Continue reflects the new state.
                isFormValid();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIncomeCustomDialog.toggleDataLoading(false);
                mIncomeCustomDialog.dismiss();
                mIncomePicker.setEnabled(true);
                isFormValid();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Looks up the typed IIN and shows the person's full name in green with a check icon, or a red
     * no-results line when the reply is null. A modal progress dialog blocks input until the reply
     * arrives.
     */
    private void getPerson(String iin) {
        mWaitingProgressBar = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        UserData.getPersons(getContext(), getServicePrefix(), iin.trim(), new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort response) {
                mWaitingProgressBar.dismiss();
                if (response == null) {
                    fioTextView.setText(getActivity().getResources().getString(R.string.no_results));
                    fioTextView.setTextColor(getActivity().getResources().getColor(R.color.personal_dossier_red));
                    fioTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_check_error, 0);
                    fioTextView.setVisibility(View.VISIBLE);
                    mSpouseInfo.setVisibility(View.GONE);
                } else {
                    // Joins the name parts that are present with spaces and skips null parts; for
                    // example, a last name and a first name alone give "Last First " with a
                    // trailing space.
                    fioTextView.setText(
                            (response.name.lastName != null ? (response.name.lastName + " ") : "") +
                                    (response.name.firstName != null ? (response.name.firstName + " ") : "") +
                                    (response.name.middleName != null ? (response.name.middleName) : ""));
                    fioTextView.setTextColor(getActivity().getResources().getColor(R.color.personal_dossier_green));
                    fioTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_check_sucess, 0);
                    fioTextView.setVisibility(View.VISIBLE);
                    // Spouse education and income are shown when the user ticked married, or when
                    // the checkbox is hidden because the user is male.
                    if (mIsMarriedCheckBox.isChecked() || mIsMarriedCheckBox.getVisibility() == View.GONE) {
                        mSpouseInfo.setVisibility(View.VISIBLE);
                    } else {
                        mSpouseInfo.setVisibility(View.GONE);
                    }
                    // A found person makes the manual name fields unnecessary.
                    mSpouseFioLayout.setVisibility(View.GONE);
                }
                isFormValid();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed lookup the spouse detail block is still shown, so validateSpouse
                // then requires the spouse's education and an income or workplace entry.
                mWaitingProgressBar.dismiss();
                fioTextView.setText(getActivity().getResources().getString(R.string.no_results));
                fioTextView.setTextColor(getActivity().getResources().getColor(R.color.personal_dossier_red));
                fioTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_check_error, 0);
                fioTextView.setVisibility(View.VISIBLE);
                mSpouseInfo.setVisibility(View.VISIBLE);
                isFormValid();
            }
        });
    }

    /**
     * Entry point of the flow, called from onCreateView. A married man first gets the
     * dictionaries, and his birth certificates are fetched later with the spouse as mother. A
     * married woman gets her birth certificates first, and the dictionaries load only after
     * children are found. When not married, a woman gets both at once and a man gets the
     * dictionaries, his certificates following the spouse check. On error married is false and
     * nothing else loads.
     */
    private void married() {
        // The modal dialog is dismissed in both callbacks.
        mWaitingProgressBar = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        ZagsData.married(getActivity(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                mWaitingProgressBar.dismiss();
                // A null reply counts as not married.
                if (response != null && response) {
                    married = true;
                    if (isMale()) {
                        getZagsDistrict();
                        getEducationList();
                        getIncomeList();
                    } else {
                        getBirthCert();
                    }
                } else {
                    married = false;
                    if (!isMale()) {
                        getBirthCert();
                    }
                    getZagsDistrict();
                    getEducationList();
                    getIncomeList();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mWaitingProgressBar.dismiss();
                married = false;
                // The closing dialog finishes the activity when it is dismissed, so the service
                // cannot go on without an answer.
                openClosedDialog(R.string.server_error);
            }
        });
    }

    /**
     * Fetches certificates for getMotherIin, which is the spouse's IIN for a man and the user's
     * own IIN for a woman. A radio button is added for each certificate, with its index as its id.
     * A man then goes on to validateMother, and a woman gets the dictionaries. No certificates, or
     * an error, closes the screen through openClosedDialog.
     */
    private void getBirthCert() {
        // A woman's certificates were loaded at start, so when she presses Continue she reaches
        // validateMother through this branch.
        if (birthCert != null) {
            validateMother();
        } else {
            mWaitingProgressBar = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
            ZagsData.birthCert(getActivity(), getServicePrefix(), getMotherIin(), new Response.Listener<BirthCertificateResponse>() {
                @Override
                public void onResponse(final BirthCertificateResponse response) {
                    mWaitingProgressBar.dismiss();
                    // Cached before the checks; an empty list is cached too, but the closing
                    // dialog then ends the activity.
                    birthCert = response;
                    if (response != null && response.birthCertificates != null && response.birthCertificates.size() != 0) {
                        _listOfChilds = new RadioButton[response.birthCertificates.size()];
                        for (int i = 0; i < response.birthCertificates.size(); i++) {
                            _listOfChilds[i] = new RadioButton(getActivity());
                            _listOfChilds[i].setText(getBirthCertText(response.birthCertificates.get(i)));
                            _listOfChilds[i].setId(i);
                            childsRadioGroup.addView(_listOfChilds[i]);
                        }
                        if (isMale()) {
                            validateMother();
                        } else {
                            getZagsDistrict();
                            getEducationList();
                            getIncomeList();
                        }
                    } else {
                        openClosedDialog(R.string.p215_child_not_found);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mWaitingProgressBar.dismiss();
                    openClosedDialog(R.string.p215_child_not_found);
                }
            });
        }
    }

    /**
     * Builds the radio label from three comma-separated "label: value" parts: sex, formatted birth
     * date and the registering office's name.
     */
    private String getBirthCertText(BirthCertificateResponse.BirthCertificate birthCertificate) {
        String gender = getString(R.string.p215_child_gender) + ": " + birthCertificate.sex;
        String birthDay = getString(R.string.p215_child_birthday) + ": " + GlobalUtils.GetDateAsString(birthCertificate.dateOfBirth);
        String zags = getString(R.string.p215_rags_name) + ": " + birthCertificate.organizationName;
        return gender + ", " + birthDay + ", " + zags;
    }

    /**
     * Shows a message whose close button dismisses it and finishes the hosting activity, ending
     * the service; it is used where the flow cannot continue.
     */
    private void openClosedDialog(int message) {
        final CustomDialog customDialog = new CustomDialog(getActivity(), 2);
        customDialog.setMessage(message);
        customDialog.show();
        customDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
    }

    /**
     * Derives the user's sex from the stored IIN on every call; the result decides which parent
     * the user is and how the screen is laid out.
     */
    private boolean isMale() {
        return GlobalUtils.isMaleByIin(SharedPreferencesUtils.getIin(getActivity()));

    }

    /**
     * Runs on Continue. With an empty spouse IIN, a married user gets an error, an unmarried woman
     * goes straight to step 2 with no server check, and an unmarried man falls through to the
     * server check with the empty IIN. Otherwise the server checks the pair: true continues to
     * getBirthCert for a man or for a woman who ticked married, and every other case shows an
     * error.
     */
    private void checkSpouse() {
        mContinueButton.toggleLoader(true);
        if (mSpouseIinEdittext.getText().toString() == null || "".equals(mSpouseIinEdittext.getText().toString())) {
            if (married) {
                mContinueButton.toggleLoader(false);
                GlobalUtils.showErrorDialog(getString(R.string.p215_haveMarried), getActivity());
                return;
            } else {
                if (!isMale()) {
                    mStep1.setVisibility(View.GONE);
                    mStep2.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        // Sends the user's IIN and the typed spouse IIN; the loader stops in both callbacks.
        UserData.checkSpouse(getActivity(), getServicePrefix(), getIIN(), mSpouseIinEdittext.getText().toString(), new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                mContinueButton.toggleLoader(false);
                // A null reply counts as false and shows the second error message.
                if (response != null && response) {
                    if (mIsMarriedCheckBox.isChecked() || isMale()) {
                        getBirthCert();
                    } else {
                        GlobalUtils.showErrorDialog(getString(R.string.p215_haveMarried), getActivity());
                    }
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.p215_zagsMarried), getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mContinueButton.toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Asks the server about getMotherIin. A null reply or the string "1" shows the validation
     * error and keeps step 1; any other string hides step 1 and shows step 2. Hiding step 1
     * switches the branch that isFormValid checks from Continue to Sign.
     */
    private void validateMother() {
        mContinueButton.toggleLoader(true);
        UserData.validateMother(getActivity(), getServicePrefix(), getMotherIin(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mContinueButton.toggleLoader(false);
                if (response == null || response.equals("1")) {
                    GlobalUtils.showErrorDialog(getString(R.string.p215_motherValidateErr), getActivity());
                } else {
                    mStep1.setVisibility(View.GONE);
                    mStep2.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mContinueButton.toggleLoader(false);
                GlobalUtils.showErrorDialog(getString(R.string.server_error), getActivity());
            }
        });
    }

    /**
     * Opens an informational dialog with the rules title and text; unlike openClosedDialog, it
     * attaches no close handler.
     */
    private void showRulesInfo() {
        CustomDialog customDialog = new CustomDialog(getActivity(), 2);
        customDialog.setTitle(R.string.p215_rules);
        customDialog.setMessage(R.string.p215_rules_text);
        customDialog.show();
    }

    /**
     * A male user is the father, so the mother's IIN comes from the spouse field; otherwise the
     * user is the mother.
     */
    private String getMotherIin() {
        if (isMale()) {
            return mSpouseIinEdittext.getText().toString();
        } else {
            return getIIN();
        }
    }

    /**
     * Dispatches by view id for the three views that use this fragment as their click listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.married_checkBox:
                // Ticking married clears the spouse IIN, which fires its watcher and hides the
                // lookup result; unticking shows the manual name fields again.
                if (mIsMarriedCheckBox.isChecked()) {
                    mSpouseFioLayout.setVisibility(View.GONE);
                    mSpouseIinEdittext.setText("");
                    fioTextView.setVisibility(View.GONE);
                } else {
                    mSpouseFioLayout.setVisibility(View.VISIBLE);
                }
                // In both cases the spouse details stay hidden until a new lookup succeeds.
                mSpouseInfo.setVisibility(View.GONE);
                break;
            case R.id.goto_step2:
                checkSpouse();
                break;
            case R.id.rules_textview:
                showRulesInfo();
                break;
        }
    }

    /**
     * Builds the request from the chosen certificate and the inputs of both steps: the child, the
     * declarant, the registry office code, and either a spouse or a father object depending on
     * married. A JSONException stops the building, and the partly filled object is returned.
     */
    @Override
    public JSONObject getParamsForEDS() {
        JSONObject jsonObject = new JSONObject();
        JSONObject child = new JSONObject();

        try {
            // Sends the certificate's raw dateOfBirth, not the formatted text shown in the picker.
            child.put("birthDate", birthCert.birthCertificates.get(childId).dateOfBirth);
            child.put("name", mChildNameEditText.getText().toString());
            child.put("patronymic", mChildMiddleNameEditText.getText().toString());
            child.put("surname", mChildLastNameEditText.getText().toString());
            // Only the exact literal gives "1"; any other sex text, including null, gives "2".
            if ("Мужской".equals(birthCert.birthCertificates.get(childId).sex))
                child.put("sex", "1");
            else
                child.put("sex", "2");
            jsonObject.put("child", child);
            // childrenCount comes from the certificate's fetalNumber.
            jsonObject.put("childrenCount", birthCert.birthCertificates.get(childId).fetalNumber);
            jsonObject.put("contacts", mPhoneNumberEditText.getText().toString());

            JSONObject declarant = new JSONObject();
            declarant.put("educationCode", mEducationCode);
            declarant.put("iin", getIIN());
            declarant.put("profitSourceCode", mIncomeCode);
            declarant.put("workPlace", mWorkplace.getText().toString());
            jsonObject.put("declarant", declarant);

            jsonObject.put("declarantUin", getIIN());
            jsonObject.put("zagsCode", zags.id);

            // With a married user, the typed IIN and the suffixed fields describe the spouse.
            if (married) {
                JSONObject spouse = new JSONObject();
                spouse.put("iin", mSpouseIinEdittext.getText().toString());
                spouse.put("educationCode", mEducationCode1);
                spouse.put("workPlace", mWorkplace1.getText().toString());
                spouse.put("profitSourceCode", mIncomeCode1);

                // In org.json, put with a null value removes the key, so the payload carries no
                // father entry here and no spouse entry in the other branch.
                jsonObject.put("father", null);
                jsonObject.put("spouse", spouse);
            } else {
                // For an unmarried user the spouse fields describe the child's father, including
                // the names typed by hand.
                JSONObject father = new JSONObject();
                father.put("iin", mSpouseIinEdittext.getText().toString());
                father.put("firstName", mSpouseNameEditText.getText().toString());
                father.put("lastName", mSpouseLastnameEditText.getText().toString());
                father.put("middleName", mSpouseMiddleNameEditText.getText().toString());

                jsonObject.put("father", father);
                jsonObject.put("spouse", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The mobile-signature and one-time-password paths send the same payload as the
     * digital-signature path.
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
     * Validates whichever step is visible and sets only that step's button. Step 1 needs region
     * and office text, an 11-character phone, an education code, an income code or workplace text,
     * and validateSpouse; for example, a 10-digit phone disables Continue whatever else is filled
     * in. Step 2 needs the child's first and last names, a checked child and a passed age check;
     * the middle name is optional.
     */
    @Override
    public boolean isFormValid() {
        if (mStep1.getVisibility() == View.VISIBLE) {
            if (mRegionPicker.getText().toString() == null || "".equals(mRegionPicker.getText().toString())) {
                mContinueButton.setEnabled(false);
            } else if (mRagsPicker.getText().toString() == null || "".equals(mRagsPicker.getText().toString())) {
                mContinueButton.setEnabled(false);
            } else if (mPhoneNumberEditText.getText().toString() == null || mPhoneNumberEditText.getText().toString().length() != 11) {
                mContinueButton.setEnabled(false);
            } else if (mEducationCode == null || "".equals(mEducationCode)) {
                mContinueButton.setEnabled(false);
            } else if (
                    (mIncomeCode != null && !"".equals(mIncomeCode))
                            ||
                            (mWorkplace.getText().toString() != null && !"".equals(mWorkplace.getText().toString()))) {
                if (validateSpouse()) {
                    mContinueButton.setEnabled(true);
                } else {
                    mContinueButton.setEnabled(false);
                }
            } else {
                mContinueButton.setEnabled(false);
            }
        } else {
            if (mChildNameEditText.getText().toString() == null || "".equals(mChildNameEditText.getText().toString())) {
                mSignButton.setEnabled(false);
            } else if (mChildLastNameEditText.getText().toString() == null || "".equals(mChildLastNameEditText.getText().toString())) {
                mSignButton.setEnabled(false);
            } else if (childId == -1) {
                mSignButton.setEnabled(false);
            } else if (!mChildIsAge) {
                mSignButton.setEnabled(false);
            } else {
                mSignButton.setEnabled(true);
            }
        }
        // Reads back the state just set, so the return value matches the button of the visible
        // step.
        return mStep1.getVisibility() == View.VISIBLE ? mContinueButton.isEnabled() : mSignButton.isEnabled();
    }

    /**
     * When the married box is ticked or the spouse details are showing, the spouse needs an
     * education code and either an income code or workplace text. Otherwise a visible lookup line
     * is enough, and without one the manual last and first names must be non-empty.
     */
    private boolean validateSpouse() {
        if (mIsMarriedCheckBox.isChecked() || mSpouseInfo.getVisibility() != View.GONE) {
            if ((mIncomeCode1 != null && !"".equals(mIncomeCode1))
                    ||
                    (mWorkplace1 != null && !"".equals(mWorkplace1.getText().toString())))
                if (mEducationCode1 != null && !"".equals(mEducationCode1))
                    return true;
                else
                    return false;
            else
                return false;
        } else {
            if (fioTextView.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                if (mSpouseLastnameEditText.getText().toString() == null || "".equals(mSpouseLastnameEditText.getText().toString())) {
                    return false;
                } else {
                    return mSpouseNameEditText.getText().toString() != null && !"".equals(mSpouseNameEditText.getText().toString());
                }
            }

        }
    }

    /**
     * Sends the formatted birth date for the server age check. True sets the age condition, false
     * shows a too-old dialog, and an error shows a server error. Every outcome re-runs
     * isFormValid, since the result arrives after the selection.
     */
    private void childIsAge(String dateOfBirth) {
        UserData.childAge(getActivity(), getServicePrefix(), dateOfBirth, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (response != null && response) {
                    mChildIsAge = true;
                } else {
                    mChildIsAge = false;
                    CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                    customDialog.setMessage(R.string.p215_childTooOld);
                    customDialog.show();
                }
                isFormValid();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mChildIsAge = false;
                isFormValid();
                GlobalUtils.showErrorDialog(getString(R.string.server_error), getActivity());
            }
        });
    }

    /**
     * Formats a millisecond timestamp with the given pattern, English day and month names and the
     * Asia/Almaty zone, so the output does not depend on the device's locale or time zone.
     */
    public static String getFormattedDate(long timeStamp, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Almaty"));
        // Format accepts the boxed long as a Number of milliseconds since the epoch.
        return sdf.format(timeStamp);
    }
}
