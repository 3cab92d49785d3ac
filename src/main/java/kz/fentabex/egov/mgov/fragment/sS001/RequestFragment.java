/*
 * Builds the form for a kindergarten application made for a child. The applicant's IIN and name
 * come from shared preferences and a current-user request. The child is looked up by a
 * 12-character IIN and checked against the applicant, and the region is picked by drilling down a
 * province hierarchy. Once there is both a leaf region and a verified child, one request fills the
 * language, kindergarten and privilege pickers. Text watchers, checkbox listeners and network
 * callbacks feed validateForm, which gates the sign button, and the button pulls the JSON body
 * that getParams builds from the form state.
 */
package kz.fentabex.egov.mgov.fragment.sS001;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonSignServiceS001;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.KindergartenData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.CurrentUser;
import kz.fentabex.egov.mgov.model.Kindergarten;
import kz.fentabex.egov.mgov.model.Kindergartens;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Priveleges;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.StudyLanguages;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance handles every form event: it watches the child fields' text, listens to both
 * checkboxes and to the birth-date spinner, and serves as the sign button's callback.
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher,
        CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener, ButtonSignService.ButtonSignServiceInterface {

    /**
     * Shared with loadChildInfo; onCreateView sets it to the current time and uses it to seed the
     * birth-date spinner.
     */
    Calendar calendar;
    /**
     * Set true only after the server confirms the looked-up child belongs to the applicant. It is
     * cleared by a failed check, a rejected birth date or a changed child IIN, and is read by
     * validateForm and checkValidChild.
     */
    private boolean isValidChild;

    /**
     * Callers must supply the arguments here, because getActionBarTitle reads the title from them
     * and getArguments() returns null when none were set.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment f = new RequestFragment();
        f.setArguments(args);
        return f;
    }

    private ButtonSignServiceS001 mNextButton;
    private MGOVPicker mPrivileges;
    private MGOVPicker mChooseKindergarden;
    private MGOVPicker mChooseLanguage;
    private MGOVPicker mDatePicker;
    private MGOVPicker mRegionPicker;
    /**
     * Code of the chosen leaf region. It stays null until getRegions reaches a province with no
     * sub-areas, and getKindergartenInfo does nothing while it is null.
     */
    private String mSelectedRegionId;

    private TextView mAplicantTextView;

    private EditText mIINEditText;
    private EditText mFirstName;
    private EditText mMiddleName;
    private EditText mLastName;

    private EditText mChildIINInput;

    private ViewSwitcher mSwitchOption;

    /**
     * Progress dialog shown during the child lookup; a tap outside it does not dismiss it.
     */
    private ProgressDialog mCheckChild;

    private CustomDialog mBirthDateDialog;

    /**
     * Not part of the layout: it lives inside mBirthDateDialog, and its date is written into the
     * mDatePicker text.
     */
    private DatePicker mBirthDatePicker;

    private CheckBox mCheckBoxOption;

    private CheckBox mCheckPrivileges;
    private CustomDialog mRegionDialog;
    private CustomDialog mLanguageDialog;
    private CustomDialog mKindergartenDialog;
    private CustomDialog mPersonResult;
    private CustomDialog mPrivilegesDialog;
    /**
     * Applicant birth date in milliseconds and middle name, both filled by the current-user
     * response. Until that response arrives they hold 0 and null, and getParams would send them as
     * they are.
     */
    private long declarantDateBirth;
    private String declarantMiddleName;

    /**
     * Person whose IIN passed the child check. checkValidChild compares it with the typed IIN, so
     * editing the field invalidates the child.
     */
    private PersonShort mChildInfo;

    /**
     * Wires every view and dialog, starts the current-user request and fills the applicant fields
     * from shared preferences. The header is shown here and again in onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_service_s001_request, container, false);

        mCheckPrivileges = (CheckBox) v.findViewById(R.id.check_box_privileges);
        mCheckPrivileges.setOnCheckedChangeListener(this);

        mCheckChild = new ProgressDialog(getActivity());
        mCheckChild.setMessage(getResources().getText(R.string.title_check_child));
        mCheckChild.setCanceledOnTouchOutside(false);

        // Each picker is bound to its own dialog. The language, kindergarten and privilege dialogs
        // get their items only later, from getKindergartenInfo.
        mPrivilegesDialog = new CustomDialog(getActivity(), 2);
        mPrivileges = (MGOVPicker) v.findViewById(R.id.privileges);
        mPrivileges.bindDialog(mPrivilegesDialog);
        mKindergartenDialog = new CustomDialog(getActivity(), 2);
        mChooseKindergarden = (MGOVPicker) v.findViewById(R.id.choose_kindergarden);
        mChooseKindergarden.bindDialog(mKindergartenDialog);

        mLanguageDialog = new CustomDialog(getActivity(), 2);
        mChooseLanguage = (MGOVPicker) v.findViewById(R.id.choose_language);
        mChooseLanguage.bindDialog(mLanguageDialog);
        mRegionDialog = new CustomDialog(getActivity(), 2);

        mRegionPicker = (MGOVPicker) v.findViewById(R.id.region_choose);

        mPersonResult = new CustomDialog(getActivity(), 2);
        mPersonResult.setTitle(R.string.search_button);
        mSwitchOption = (ViewSwitcher) v.findViewById(R.id.viewSwitcherType);

        mCheckBoxOption = (CheckBox) v.findViewById(R.id.unknown_iin_btn);

        mNextButton = (ButtonSignServiceS001) v.findViewById(R.id.next_button);

        mNextButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        mCheckBoxOption.setOnCheckedChangeListener(this);

        mChildIINInput = (EditText) v.findViewById(R.id.child_iin);

        mIINEditText = (EditText) v.findViewById(R.id.iin_edittext);
        mAplicantTextView = (TextView) v.findViewById(R.id.aplicant_textview);
        mFirstName = (EditText) v.findViewById(R.id.firstname_edittext);
        mMiddleName = (EditText) v.findViewById(R.id.middle_edittext);
        mLastName = (EditText) v.findViewById(R.id.lastname_edittext);

        mDatePicker = (MGOVPicker) v.findViewById(R.id.datePicker);

        // Typing in the child IIN, first name or last name, or any change to the birth-date text,
        // reruns validateForm; afterTextChanged also runs the child lookup check.
        mChildIINInput.addTextChangedListener(this);
        mFirstName.addTextChangedListener(this);
        mLastName.addTextChangedListener(this);
        mDatePicker.addTextChangedListener(this);

        // Every time the region dialog opens it reloads the top-level province list, so each
        // region choice restarts the drill-down and clears the dependent pickers.
        mRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getProvincesData();
            }
        });

        mRegionPicker.bindDialog(mRegionDialog);

        // This must come after every view that validateForm uses has been looked up, because it
        // calls validateForm, which reads the checkboxes and writes the next button.
        updateLayout(mCheckBoxOption.isChecked());

        // Fragment fields outlive the view, so the region is reset each time the view is rebuilt.
        mSelectedRegionId = null;

        calendar = Calendar.getInstance();

        // Seeded with today's date and with this fragment as listener, so each spinner change
        // reaches onDateChanged and rewrites the picker text.
        mBirthDatePicker = new DatePicker(getActivity());
        mBirthDatePicker.setId(0);
        mBirthDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        // Shows spinners only. Blocking descendant focus keeps the spinner text fields from taking
        // keyboard input.
        mBirthDatePicker.setCalendarViewShown(false);
        mBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mBirthDateDialog = new CustomDialog(getActivity(), 2, mBirthDatePicker);

        mDatePicker.bindDialog(mBirthDateDialog);

        // On close the date is checked with TestChildBirthDate; DatePicker months are zero-based,
        // hence the plus one. A rejected date clears the text and the child flag. An accepted one
        // is written unpadded: day 5 at month index 2 gives 5-3-year, which the dd-MM-yyyy parse
        // in getParams still accepts.
        mBirthDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {

                dialog.dismiss();
                if (!TestChildBirthDate(String.valueOf(mBirthDatePicker.getYear()),
                        String.valueOf(mBirthDatePicker.getMonth() + 1),
                        String.valueOf(mBirthDatePicker.getDayOfMonth()))) {

                    GlobalUtils.showErrorDialog(getString(R.string.error_childs_birthdate), getActivity());
                    isValidChild = false;
                    mDatePicker.setText("");
                } else {
                    mDatePicker.setText(mBirthDatePicker.getDayOfMonth()
                            + "-" + (mBirthDatePicker.getMonth() + 1) + "-"
                            + mBirthDatePicker.getYear());
                }
            }
        });

        // Runs asynchronously. Its response supplies the applicant birth date and middle name that
        // getParams sends.
        getCurrentUser();

        mRegionPicker.setEnabled(true);

        // The applicant IIN field has no text watcher, so filling it here triggers no validation.
        mIINEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mAplicantTextView.setText(SharedPreferencesUtils.getFirstName(getActivity()) + " " + SharedPreferencesUtils.getLastName(getActivity()));

        ((BaseServiceActivity) getActivity()).showHeader(true);

        return v;
    }

    /**
     * Turns epoch milliseconds into the text form the request bodies use, with a fixed pattern
     * that includes milliseconds and the zone offset.
     */
    private String getDate(long dateValue) {
        return DateUtils.getFormattedDate(dateValue, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    /**
     * Called when a leaf region is picked and again when the child check succeeds; the guard lets
     * whichever finishes second start the load. It first clears and disables the three dependent
     * pickers, so old choices cannot be sent with a new region or child. The request then carries
     * the child's birth date.
     */
    private void getKindergartenInfo() {

        if (mSelectedRegionId != null && mChildInfo != null) {
            clearLanguage();
            clearKindergarten();
            clearPrivilege();

            final String dateOfBirth = getDate(mChildInfo.dateOfBirth);

            KindergartenData.getKindergartenInfo(getActivity(),
                    ServicePrefixEnum.S001.get(),
                    mSelectedRegionId, dateOfBirth,
                    new Response.Listener<Kindergartens>() {
                        @Override
                        public void onResponse(final Kindergartens response) {

                            // The fragment may have been detached before the response arrives; in
                            // that case no dialog is touched.
                            if (getActivity() != null) {
                                mLanguageDialog.setItems
                                        (response.studyLanguages, mSelectLanguagesClickListener);

                                // The kindergarten list is copied into a new list of the type the
                                // dialog's setItems takes.
                                mKindergartenDialog.setItems(new ArrayList<Serializable[]>(response.mKindergartens),
                                        mKindergartenDialogClickListener);

                                mPrivilegesDialog.setItems(response.priveleges, mSelectPrivelegesClickListener);

                                mChooseLanguage.setEnabled(true);
                                mChooseKindergarden.setEnabled(true);
                                mPrivileges.setEnabled(true);

                                // The region dialog keeps its loading indicator until the
                                // kindergarten data arrives, and it is closed here on success or
                                // failure.
                                mRegionDialog.toggleDataLoading(false);
                                mRegionDialog.dismiss();

                                validateForm();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mRegionDialog.toggleDataLoading(false);
                            mRegionDialog.dismiss();
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    });
        }
    }

    /**
     * Triggered by the region dialog's show listener. It disables the region picker, clears the
     * dependent choices and loads the top level of the province hierarchy.
     */
    private void getProvincesData() {

        mRegionDialog.toggleDataLoading(true);
        mRegionPicker.setEnabled(false);

        clearLanguage();
        clearKindergarten();
        clearPrivilege();

        DictionaryData.getProvinces(getActivity(),
                ServicePrefixEnum.S001.get(),
                "HIERARCHICAL_PROVINCE",
                new Response.Listener<Province[]>() {
                    @Override
                    public void onResponse(Province[] response) {
                        validateForm();

                        if (getActivity() != null) {
                            mRegionDialog.toggleDataLoading(false);
                            mRegionPicker.setEnabled(true);
                        }

                        // Picking a province either shows the notice and closes the dialog, for
                        // the case in the comment below, or drills into that province's sub-areas.
                        mRegionDialog.setItems(response, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                mRegionDialog.clearContentView();
                                Province pr = (Province) adapterView.getAdapter().getItem(position);
                                // top-level province "16" is not selectable here; a notice is shown instead
                                if (pr.code != null && pr.code.equals("16") && pr.parent == null)
                                    openDialog(R.string.select_astana_txt);
                                else {
                                    getRegions(pr);
                                    validateForm();
                                }

                            }
                        });

                        mRegionPicker.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRegionDialog.toggleDataLoading(false);
                        mRegionPicker.setEnabled(true);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });

    }


    /**
     * Loads the sub-areas of a province. A null or empty list means the province is a leaf: its
     * code becomes the selected region and kindergarten data is requested. Otherwise the dialog is
     * refilled with the sub-areas, and a click recurses one level down, from province to district
     * and so on, until a level has no children.
     */
    private void getRegions(final Province province) {
        mRegionDialog.toggleDataLoading(true);
        mRegionPicker.setEnabled(false);
        DictionaryData.getAreas(getActivity(),
                getServicePrefix(),
                province.code,
                new Response.Listener<Province[]>() {
                    @Override
                    public void onResponse(Province[] response) {
                        mRegionDialog.toggleDataLoading(false);
                        mRegionPicker.setEnabled(true);
                        if (response == null || response.length < 1) {
                            mRegionDialog.toggleDataLoading(false);
                            mRegionPicker.setText(province.toString());
                            mSelectedRegionId = province.code;
                            getKindergartenInfo();
                            mRegionDialog.dismiss();
                        } else {
                            mRegionDialog.setItems(response, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    Province r = (Province) adapterView.getAdapter().getItem(position);
                                    getRegions(r);
                                    validateForm();
                                }
                            });
                        }

                        validateForm();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        mRegionDialog.toggleDataLoading(false);
                        mRegionPicker.setEnabled(true);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Closes the sign button's transaction and cancels every request in the shared queue tagged
     * with the S001 prefix, so no callbacks arrive after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        mNextButton.closeTransaction();

        RequestManager.getInstance(getActivity()).
                getRequestQueue().cancelAll(ServicePrefixEnum.S001.get());
    }

    /**
     * Each clear method disables its picker, blanks its text and drops the chosen value.
     * validateForm then keeps the button disabled until a new choice is made.
     */
    private void clearLanguage() {
        mChooseLanguage.setEnabled(false);
        mChooseLanguage.setText(null);
        mLanguage = null;
    }

    private void clearKindergarten() {
        mChooseKindergarden.setEnabled(false);
        mChooseKindergarden.setText(null);
        mCurrentKindergarten = null;
    }

    private void clearPrivilege() {
        mPrivileges.setEnabled(false);
        mPrivileges.setText(null);
        mCurrentPrivelege = null;
    }

    /**
     * Cancels the same tagged requests again when the view is torn down, since their callbacks
     * touch views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RequestManager.getInstance(getActivity()).
                getRequestQueue().cancelAll(ServicePrefixEnum.S001.get());
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    /**
     * A checked box shows the switcher's second child; an unchecked one shows the first.
     */
    private void updateLayout(boolean state) {
        mSwitchOption.setDisplayedChild(state ? 1 : 0);
        validateForm();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Enables the next button only when several conditions hold: a kindergarten and a language are
     * chosen, and a privilege too if the privilege box is checked. With the unknown-IIN box
     * unchecked, the child must also be verified with a child IIN of exactly 12 characters, and
     * the region, language and kindergarten texts must be non-blank. Missing any of the first
     * three choices always disables it.
     */
    private void validateForm() {
        if (mCurrentKindergarten == null || mLanguage == null
                || (mCheckPrivileges.isChecked() && mCurrentPrivelege == null)) {
            mNextButton.setEnabled(false);
        } else {
            if (!mCheckBoxOption.isChecked()) {

                // Debug log of whether the kindergarten and language texts are blank.
                Constants.logMessage("garden " + mChooseKindergarden.getText().toString().trim().isEmpty() + " " + mChooseLanguage.getText().toString().trim().isEmpty());

                if (isValidChild && mChildIINInput.getText().length() == 12)
                    if (!mRegionPicker.getText().toString().trim().isEmpty()
                            && !mChooseLanguage.getText().toString().trim().isEmpty()
                            && !mChooseKindergarden.getText().toString().trim().isEmpty())

                        mNextButton.setEnabled(true);
                    else
                        mNextButton.setEnabled(false);
                else
                    mNextButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        validateForm();
    }

    /**
     * Validation runs before the child check, so a changed IIN first disables the button and may
     * then start a new lookup.
     */
    @Override
    public void afterTextChanged(Editable s) {
        validateForm();
        checkValidChild();
    }

    private Kindergarten mCurrentKindergarten;

    private StudyLanguages mLanguage;

    private Priveleges mCurrentPrivelege;

    /**
     * Each selection listener stores the chosen item, shows its text in the picker, closes the
     * dialog and revalidates.
     */
    private AdapterView.OnItemClickListener mSelectLanguagesClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mLanguage =
                            (StudyLanguages) parent.getAdapter().getItem(position);
                    mChooseLanguage.setText(mLanguage.toString());
                    mLanguageDialog.dismiss();
                    validateForm();
                }
            };
    private AdapterView.OnItemClickListener mKindergartenDialogClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mCurrentKindergarten = (Kindergarten) parent.getAdapter().getItem(position);
                    mChooseKindergarden.setText(mCurrentKindergarten.toString());
                    mKindergartenDialog.dismiss();
                    validateForm();
                }
            };

    private AdapterView.OnItemClickListener mSelectPrivelegesClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mCurrentPrivelege =
                            (Priveleges) parent.getAdapter().getItem(position);
                    mPrivileges.setText(mCurrentPrivelege.toString());
                    mPrivilegesDialog.dismiss();
                    validateForm();
                }
            };

    @Override
    public String getActionBarTitle() {
        return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.S001.get();
    }

    /**
     * Dispatches on the view id because both checkboxes share this listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.unknown_iin_btn:
                updateLayout(isChecked);
                break;

            // Visibility changes here, then validateForm reads the checkbox state directly.
            case R.id.check_box_privileges:
                if (isChecked) {
                    getView().findViewById(R.id.TextView05).setVisibility(View.VISIBLE);
                    mPrivileges.setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.TextView05).setVisibility(View.GONE);
                    mPrivileges.setVisibility(View.GONE);
                }
                validateForm();
                break;
        }
    }

    /**
     * Copies the spinner date into the shared calendar, then switches that calendar's zone to GMT.
     */
    public void loadChildInfo() {

        calendar.set(mBirthDatePicker.getYear(), mBirthDatePicker.getMonth(), mBirthDatePicker.getDayOfMonth());
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

    }

    /**
     * Normalises the picked date by parsing and reformatting it. Day 5, month index 2 and a year
     * give 5-3-year, which becomes 05-03-year in the picker text; if parsing fails the text is
     * left unchanged.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(simpleDateFormat.parse(date));
            String dateFormatted = simpleDateFormat.format(cal.getTime());

            mDatePicker.setText(dateFormatted);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * All three signing paths, EDS, mobile sign and OTP, use the same body from getParams.
     */
    @Override
    public JSONObject getParamsForEDS() {
        return getParams();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getParams();
    }

    /**
     * Builds the request body: regionCode, a declarant object, a child object, languageCode,
     * one-element arrays holding the kindergarten code and name, and privelegeCode only when the
     * privilege box is checked. Any exception, such as birth-date text that does not parse as
     * dd-MM-yyyy, makes the whole result null.
     */
    private JSONObject getParams() {

        JSONObject result = new JSONObject();
        JSONObject applicant = new JSONObject();
        JSONObject child = new JSONObject();
        JSONArray kindergardenCodes = new JSONArray();
        JSONArray kindergardenNames = new JSONArray();

        try {

            result.put("regionCode", mSelectedRegionId);

            applicant.put("iin", mIINEditText.getText().toString().trim());
            applicant.put("lastName", SharedPreferencesUtils.getLastName(getActivity()));
            applicant.put("firstName", SharedPreferencesUtils.getFirstName(getActivity()));
            applicant.put("middleName", declarantMiddleName);
            applicant.put("birthDate", getDate(declarantDateBirth));

            child.put("iin", mChildIINInput.getText().toString());
            child.put("lastName", mLastName.getText().toString());
            child.put("firstName", mFirstName.getText().toString());
            child.put("middleName", mMiddleName.getText().toString());
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            // The picker text is parsed back to milliseconds and passed through getDate, so the
            // child's birth date goes out in the same form as the declarant's.
            child.put("birthDate", getDate(sdf.parse(mDatePicker.getText().toString()).getTime()));

            result.put("declarant", applicant);
            result.put("child", child);

            result.put("languageCode", mLanguage.code);

            kindergardenCodes.put(mCurrentKindergarten.code);
            kindergardenNames.put(mCurrentKindergarten.toString());

            result.put("kindergardenCodes", kindergardenCodes);
            result.put("kindergardenNames", kindergardenNames);
            if (mCheckPrivileges.isChecked()) {
                result.put("privelegeCode", mCurrentPrivelege.code);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParams();
    }

    /**
     * The applicant IIN comes from shared preferences, not from the on-screen field; getChildInfo
     * passes it to the child check.
     */
    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * Acts only when both the child IIN and the applicant IIN are exactly 12 characters after
     * trimming. A stored child whose IIN differs from the field is dropped, and an unverified
     * child IIN starts a lookup.
     */
    private void checkValidChild() {
        if (mChildIINInput.getText().toString().trim().length() == 12 && mIINEditText.getText().toString().trim().length() == 12) {

            if (mChildIINInput.getText().toString().trim().length() < 12)
                isValidChild = false;

            if (mChildInfo != null && !mChildIINInput.getText().toString().trim().equals(mChildInfo.iin)) {
                isValidChild = false;
                mChildInfo = null;
                validateForm();
            }

            if (!isValidChild && mChildIINInput.getText().toString().trim().length() >= 12) {
                hideChildKeyboard();
                getChildInfo(mChildIINInput.getText().toString());
            }
        }

    }

    /**
     * Hides the soft keyboard for the child IIN field's window before the lookup starts.
     */
    public void hideChildKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mChildIINInput.getWindowToken(), 0);
    }

    private void getCurrentUser() {
        UserData.getCurrentUser(getActivity(), ServicePrefixEnum.S001.get(),
                new Response.Listener<CurrentUser>() {
                    @Override
                    public void onResponse(CurrentUser response) {

                        declarantDateBirth = response.dateOfBirth;
                        declarantMiddleName = response.middleName;
                        validateForm();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Two-step lookup: first fetch the person by IIN, then, only if the returned IIN equals the
     * one requested, ask the server whether that person is the applicant's child. Success marks
     * the child valid, stores and shows the person and tries to load kindergartens; a false answer
     * only shows an error. A failed request clears the child IIN field, whose length then drops
     * below 12, so no new lookup starts.
     */
    private void getChildInfo(final String iin) {
        mCheckChild.show();
        UserData.getPersons(getActivity(), getServicePrefix(), iin, new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort response) {
                validateForm();
                mCheckChild.dismiss();
                final PersonShort ps = response;

                if (iin.trim().equals(ps.iin)) {
                    UserData.checkChild(getActivity(), getServicePrefix(), iin, getIIN(),
                            new Response.Listener<Boolean>() {
                                @Override
                                public void onResponse(Boolean response) {
                                    validateForm();
                                    if (!response) {
                                        isValidChild = false;
                                        GlobalUtils.showErrorDialog(getString(R.string.title_attention),
                                                getString(R.string.error_childs), getActivity());
                                    } else {
                                        // The flag and the stored child are set before
                                        // fillChildInfo, so the text watcher it triggers finds a
                                        // verified child with a matching IIN and starts no second
                                        // lookup.
                                        isValidChild = true;
                                        mChildInfo = ps;
                                        fillChildInfo(ps);
                                        getKindergartenInfo();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mCheckChild.dismiss();
                                    isValidChild = false;
                                    mChildIINInput.setText("");
                                    GlobalUtils.handleHttpError(getActivity(), error);
                                }
                            });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCheckChild.dismiss();
                mChildIINInput.setText("");
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Writing these fields fires their text watchers, so validation runs again. The birth date is
     * shown as dd-MM-yyyy, formatted from epoch milliseconds.
     */
    private void fillChildInfo(PersonShort ps) {
        mChildIINInput.setText(ps.iin);
        mLastName.setText(ps.name.lastName);
        mFirstName.setText(ps.name.firstName);
        mMiddleName.setText(ps.name.middleName);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        mDatePicker.setText(sdf.format(ps.dateOfBirth));
    }

    /**
     * Shows a message dialog and also ends the region drill-down by stopping the loading indicator
     * and closing the region dialog.
     */
    private void openDialog (int msg) {
        CustomDialog errorDialog = new CustomDialog(getActivity(), 2);
        errorDialog.setMessage(msg);
        errorDialog.show();
        mRegionDialog.toggleDataLoading(false);
        mRegionDialog.dismiss();
    }

    // the child's birth year may be at most 7 calendar years before the current one
    private boolean TestChildBirthDate(String year, String month, String day) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Calendar selectedCal = Calendar.getInstance();

        try {
            // The month arrives one-based from the caller, matching the yyyy-MM-dd pattern.
            selectedCal.setTime(simpleDateFormat.parse(year + "-" + month + "-" + day));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        // Only the year is compared, so month and day matter only for parsing. With current year
        // Y, years Y-7 through Y pass, so a date later this year is accepted, while Y+1 gives a
        // negative difference and fails.
        int minusYears = Calendar.getInstance().get(Calendar.YEAR) - selectedCal.get(Calendar.YEAR);

        if (minusYears > 7 || minusYears < 0)
            return false;
        else
            return true;
    }
}
