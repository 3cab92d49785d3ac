/*
 * Runs a form that searches for a divorce record and builds the JSON payload that the sign button
 * sends. The user picks a search mode (by IIN, or by name and birth date) and runs the search. A
 * record with a non-empty act number is stored in divorceResponse, and then only a region and a
 * NAO still have to be picked. Otherwise extra inputs for the marriage registration are shown, and
 * the registry office is filled from district and office lookups. divorceResponse, selectedNao and
 * zags are the shared state read by validateForm, isFormValid and the payload builders;
 * clearSearchFields resets them before each search, and a region must be picked before the NAO
 * list can load.
 */
package kz.fentabex.egov.mgov.fragment.p209;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.Nao;
import kz.fentabex.egov.mgov.model.P209.DivorceResponse;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own text watcher, date-change listener and both sign-button callbacks, so the
 * button asks this fragment for validity and for the payload.
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher, DatePicker.OnDateChangedListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    ButtonSignService continueButton;
    ButtonWithLoader searchButton;

    /**
     * Non-null only after a search returned a record with a non-empty act number. While it is
     * null, validation and payload building use the manually entered not-found fields instead.
     */
    private DivorceResponse divorceResponse;
    /**
     * Holds the picker's latest date as text until the date dialog closes, when it is copied to
     * the birth-date button.
     */
    private String birthdate;
    private MGOVPicker dateOfBirthButton;
    private TextView selectType;
    private MGOVPicker mSelectTypeButton;

    private CustomDialog mNaoDialog;
    private MGOVPicker mNaoPicker;
    private TextView mNaoTextView;
    private CustomDialog mSelectTypeDialog;
    private CustomDialog mSelectRegionForZagsDialog;
    private MGOVPicker mSelectRegionForZagsPicker;
    private CustomDialog mSelectZagsDialog;
    private MGOVPicker mSelectZagsPicker;
    private TextView mregionTextView;
    private CustomDialog dateDialog;
    private TextView mNotfoundTitleTextView;
    private MGOVPicker mRegionPicker;

    private CustomDialog mRegionDialog;
    /**
     * Last area clicked in the region drill-down. The NAO dialog loads by its id, and that dialog
     * closes at once while this is null.
     */
    private Province selectedRegion;
    private Nao selectedNao;
    /**
     * Index picked in the type dialog. 0 means search by IIN; any other value, including the
     * initial -1, makes searchDivorce run the name and birth-date search.
     */
    private int mSelectedItem = -1;

    /**
     * Arguments go through setArguments so the platform can restore them when it re-creates the
     * fragment.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private DatePicker dateOfBirthPicker;

    private TextView birthDateTextView;

    private SimpleDateFormat dateFormat;

    private TextView mIinTextView;
    private EditText mIinEditText;

    private TextView secondNameTextView;
    private EditText secondNameEditText;
    private TextView nameTextView;
    private EditText nameEditText;
    private TextView ankets_dataTextView;

    private TextView patronimicTextView;
    private EditText patronimicEditText;

    private TextView mSecondNameMarriedTextView;
    private EditText mSecondNameMarriedEditText;

    private TextView mSposeSecondNameMarriedTextView;
    private EditText mSposeSecondNameMarriedEditText;

    private TextView warningTextViewFio;
    private TextView warningTextViewIin;
    private TextView mSelectZagsTitleTextView;
    private TextView mSelectRegionForZagsTextView;
    private TextView mSelectNaoTitleTextView;
    private TextView mSelectZagsTextView;
    private EditText mRegistrationYearEditText;
    private TextView mRegistrationYearTextView;
    /**
     * Registry office chosen in the not-found path. Validation requires it there, and it supplies
     * zagsCode and zagsName.
     */
    private Province zags;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRegionDialog = new CustomDialog(getActivity(), 2);
        mNaoDialog = new CustomDialog(getActivity(), 2);
        mSelectTypeDialog = new CustomDialog(getActivity(), 2);
        mSelectRegionForZagsDialog = new CustomDialog(getActivity(), 2);
        mSelectZagsDialog = new CustomDialog(getActivity(), 2);

        View v = inflater.inflate(R.layout.fragment_service_2_09_request, container, false);

        mSelectTypeButton = v.findViewById(R.id.type_button);
        mSelectTypeButton.bindDialog(mSelectTypeDialog);
        mSelectTypeButton.setEnabled(true);
        mSelectTypeDialog.setTitle(R.string.change_type_title);

        mIinEditText = v.findViewById(R.id.iin_edittext);
        // The IIN input and its label start hidden and appear only when the IIN type is chosen.
        mIinEditText.setVisibility(View.GONE);

        mIinTextView = v.findViewById(R.id.inn_textview);
        mIinTextView.setVisibility(View.GONE);

        warningTextViewFio = v.findViewById(R.id.type_warning_text_view_fio);
        warningTextViewIin = v.findViewById(R.id.type_warning_text_view_iin);

        secondNameTextView = v.findViewById(R.id.secondname_textview);
        nameTextView = v.findViewById(R.id.name_textview);
        patronimicTextView = v.findViewById(R.id.patronimic_textview);
        ankets_dataTextView = v.findViewById(R.id.ankets_data);
        secondNameEditText = v.findViewById(R.id.secondname_edittext);
        nameEditText = v.findViewById(R.id.name_edittext);
        patronimicEditText = v.findViewById(R.id.patronimic_edittext);
        birthDateTextView = v.findViewById(R.id.date_text_view);

        // Default text for the date button if the dialog is closed without any change. Calendar
        // months start at 0, hence the +1, and this text is not zero-padded, unlike the text
        // onDateChanged produces.
        birthdate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.YEAR);

        dateOfBirthPicker = new DatePicker(getActivity());
        // The picker starts on today and reports changes to onDateChanged, which checks for id 0
        // to know the change came from this picker.
        dateOfBirthPicker.setId(0);
        dateOfBirthPicker.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), this);
        dateOfBirthPicker.setCalendarViewShown(false);
        // Blocking focus on the picker's children keeps its inner fields from taking focus for
        // keyboard entry.
        dateOfBirthPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        dateDialog = new CustomDialog(getActivity(), 2, dateOfBirthPicker);
        // Closing the date dialog is the only step that copies the chosen date to the button.
        // getTimes later parses the button text, not the picker.
        dateDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateOfBirthButton.setText(birthdate);
                dateOfBirthButton.setEnabled(true);
                dateDialog.dismiss();
            }
        });

        dateOfBirthButton = v.findViewById(R.id.choose_from_date);

        if (dateOfBirthButton == null)
            System.out.println("Button is null");

        dateOfBirthButton.bindDialog(dateDialog);

        searchButton = v.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search state is cleared before each request, so a record found earlier cannot
                // carry into the validation or payload of a new search.
                searchButton.toggleLoader(true);
                clearSearchFields();
                searchDivorce();
            }
        });

        continueButton = v.findViewById(R.id.continue_button);
        // Passing this twice registers the fragment both for sign callbacks and for form
        // validation.
        continueButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        continueButton.hasAppDetails(true);
        continueButton.payStartedProcess(true);
        continueButton.setText(R.string.title_resume);

        // Switching type resets every entered value and the search state. Position 0 shows the IIN
        // input and position 1 the name and birth-date inputs; either way, all later steps are
        // hidden until a new search.
        mSelectTypeDialog.setItems(R.array.service_209_type_array, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedItemText = adapterView.getItemAtPosition(i).toString();
                mSelectTypeButton.setText(selectedItemText);
                mSelectedItem = i;
                if (mSelectedItem == 0) {
                    clearAllFields();
                    setIINFieldsVisibility(View.VISIBLE);
                    setFIOfieldsVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                } else if (mSelectedItem == 1) {
                    setFIOfieldsVisibility(View.VISIBLE);
                    clearAllFields();
                    setIINFieldsVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                }

                hideAllOtherFields();
                mSelectTypeDialog.dismiss();
            }
        });

        mregionTextView = v.findViewById(R.id.region_textview);
        mRegionPicker = v.findViewById(R.id.region_button);
        mRegionPicker.bindDialog(mRegionDialog);
        mRegionPicker.setEnabled(true);

        // Each time the region dialog opens, the drill-down restarts from the top level: empty ids
        // request the root list, and the accumulated name starts empty.
        mRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getRegions((CustomDialog) dialogInterface, "", "", "");
            }
        });

        mNaoTextView = v.findViewById(R.id.nao_textview);
        mNaoPicker = v.findViewById(R.id.nao_picker);
        mNaoPicker.bindDialog(mNaoDialog);
        mNaoPicker.setEnabled(true);

        mNaoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Without a region picked in the region dialog there is nothing to load, so the
                // dialog closes.
                if (selectedRegion == null) {
                    dialogInterface.dismiss();
                    return;
                }
                getNaoList((CustomDialog) dialogInterface, selectedRegion.id, "", "");
            }
        });
        mNotfoundTitleTextView = v.findViewById(R.id.advanced_data);

        mSecondNameMarriedTextView = v.findViewById(R.id.secondname_married_textview);
        mSecondNameMarriedEditText = v.findViewById(R.id.secondname_married_edittext);
        // These three inputs re-run validateForm after each edit, so the continue button follows
        // the not-found requirements.
        mSecondNameMarriedEditText.addTextChangedListener(this);

        mSposeSecondNameMarriedTextView = v.findViewById(R.id.spose_secondname_married_textview);
        mSposeSecondNameMarriedEditText = v.findViewById(R.id.spose_secondname_married_edittext);
        mSposeSecondNameMarriedEditText.addTextChangedListener(this);

        mSelectZagsTitleTextView = v.findViewById(R.id.select_region_and_zags_textview);
        mSelectRegionForZagsTextView = v.findViewById(R.id.region_forzags_textview);
        mSelectRegionForZagsPicker = v.findViewById(R.id.region_forzags_button);
        mSelectRegionForZagsPicker.bindDialog(mSelectRegionForZagsDialog);
        mSelectRegionForZagsPicker.setEnabled(true);

        mSelectZagsTextView = v.findViewById(R.id.zags_textview);

        mSelectZagsPicker = v.findViewById(R.id.zags_button);
        mSelectZagsPicker.bindDialog(mSelectZagsDialog);
        mSelectZagsPicker.setEnabled(true);

        mRegistrationYearTextView = v.findViewById(R.id.registration_year_textview);
        mRegistrationYearEditText = v.findViewById(R.id.registration_year_edittext);
        mRegistrationYearEditText.addTextChangedListener(this);

        mSelectNaoTitleTextView = v.findViewById(R.id.select_region_and_nao_textview);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getServicePrefix() {
        // This prefix is passed to every dictionary and user request here and to the sign button.
        return ServicePrefixEnum.P2_09.get();
    }

    private boolean notEmpty(TextView textView) {
        return !textView.getText().toString().trim().equals("");
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only the married-surname, spouse married-surname and registration-year inputs register
        // this watcher. The pickers call validateForm themselves after a choice.
        validateForm();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Builds an unpadded day-month-year text, then parses and reformats it with dd-MM-yyyy to
        // pad it. For example, day 5 with monthOfYear 2 gives 5-3-<year>, then 05-03-<year>. If
        // parsing fails, the unpadded text is kept.
        String stringBirthDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendarBirthday = Calendar.getInstance();
        try {
            calendarBirthday.setTime(dateFormat.parse(stringBirthDate));
            stringBirthDate = dateFormat.format(calendarBirthday.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("view.getId(): " + view.getId());

        // Only the birth-date picker, whose id was set to 0, updates birthdate.
        if (view.getId() == 0) {
            birthdate = stringBirthDate;
            return;
        }

    }

    /**
     * A found record needs only a NAO. The not-found path needs both married surnames, a
     * registration year, a NAO and an office. Texts are compared with the exact empty string, so
     * whitespace-only text counts as filled. A failing check only disables the button and leaves
     * its visibility as it was.
     */
    private void validateForm() {

        boolean valid;

        if (divorceResponse != null) {
            valid = selectedNao != null;
        } else {
            valid = !mSposeSecondNameMarriedEditText.getText().toString().equals("") &&
                    !mSecondNameMarriedEditText.getText().toString().equals("")
                    && selectedNao != null && !mRegistrationYearEditText.getText().toString().equals("") && zags != null;
        }
        if (valid) {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setEnabled(true);
        } else {
            continueButton.setEnabled(false);
        }
    }

    /**
     * Applies the same rules as validateForm, so signing starts only when the payload data is
     * present.
     */
    @Override
    public boolean isFormValid() {
        if (divorceResponse != null) {
            return selectedNao != null;
        }
        return !mSposeSecondNameMarriedEditText.getText().toString().equals("") &&
                !mSecondNameMarriedEditText.getText().toString().equals("")
                && selectedNao != null && !mRegistrationYearEditText.getText().toString().equals("") && zags != null;
    }

    @Override
    public JSONObject getParamsForEDS() {
        // EDS and mobile signing both end up with the same payload as OTP.
        return getParamsForOTP();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {

        // The branch follows divorceResponse, so the payload that is sent depends on the outcome
        // of the last search.
        if (divorceResponse == null) {
            return getNotFoundedObject();
        }

        return getFoundedObject();
    }

    /**
     * Builds the payload from the form fields. It reads selectedNao and zags without null checks,
     * so it depends on isFormValid having passed; a NullPointerException would not be caught by
     * the JSONException handler.
     */
    private JSONObject getNotFoundedObject() {
        JSONObject object = new JSONObject();
        try {

            object.put("requestNumber", "");

            JSONObject spouce1 = new JSONObject();

            // The declarant's own married surname sits at the top level, while everything from the
            // spouse inputs goes under spouce.
            object.put("declarantSecondNameMarried", mSecondNameMarriedEditText.getText().toString());

            // In the name search the IIN input was emptied when the type was picked, so iin is
            // sent as an empty string there.
            spouce1.put("iin", mIinEditText.getText().toString());
            spouce1.put("secondNameAfterDivorce", secondNameEditText.getText().toString());
            spouce1.put("firstNameAfterDivorce", nameEditText.getText().toString());
            spouce1.put("middleNameAfterDivorce", patronimicEditText.getText().toString());
            spouce1.put("secondNameMarried", mSposeSecondNameMarriedEditText.getText().toString());
            // birthDate is sent as epoch milliseconds, taken from the date button text.
            spouce1.put("birthDate", getTimes(dateOfBirthButton.getText().toString()));
            object.put("spouce", spouce1);

            object.put("conCode", selectedNao.code);
            object.put("zagsCode", zags.id);
            object.put("zagsName", zags.nameRu);
            object.put("zagsRecordRegYear", mRegistrationYearEditText.getText().toString());
            // With org.json, putting null removes the key, so selectedCheck is absent from the
            // output.
            object.put("selectedCheck", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Builds the payload from the found record, taking the office and registration year from the
     * record rather than from the form. Only the NAO comes from the user.
     */
    private JSONObject getFoundedObject() {

        JSONObject object = new JSONObject();
        try {

            object.put("requestNumber", "");

            JSONObject spouce2 = new JSONObject();
            DivorceResponse.People spouse;

            // The stored IIN decides which spouse is sent. A match with the man's IIN sends the
            // woman's data; any other IIN, including one that matches neither person, sends the
            // man's.
            if (getIIN().equals(divorceResponse.man.iin)) {
                spouse = divorceResponse.woman;
            } else {
                spouse = divorceResponse.man;
            }

            spouce2.put("iin", spouse.iin);
            spouce2.put("secondNameAfterDivorce", spouse.lastName);
            spouce2.put("firstNameAfterDivorce", spouse.firstName);
            spouce2.put("middleNameAfterDivorce", spouse.middleName);
            spouce2.put("secondNameMarried", spouse.lastNameAfter);
            spouce2.put("birthDate", spouse.birthDate);

            object.put("spouce", spouce2);

            object.put("conCode", selectedNao.code);
            object.put("zagsCode", divorceResponse.zags.code);
            object.put("zagsName", divorceResponse.zags.name);
            object.put("zagsRecordRegYear", divorceResponse.zags.changeDate);
            object.put("selectedCheck", null);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return object;
    }

    @Override
    public String getIIN() {
        // Read from shared preferences, not from the IIN input on this form.
        return SharedPreferencesUtils.getIin(getActivity());
    }

    private void searchDivorce() {

        // Every result area is hidden first, and then only the inputs for the current mode are
        // shown again, so each search starts from the same layout.
        warningTextViewFio.setVisibility(View.GONE);
        warningTextViewIin.setVisibility(View.GONE);
        setFIOfieldsVisibility(View.GONE);
        setIINFieldsVisibility(View.GONE);
        setNotFountFieldsVisibility(View.GONE);
        hideAllOtherFields();

        if (mSelectedItem == 0) {

            setIINFieldsVisibility(View.VISIBLE);
            // An empty IIN, or one shorter than 12 characters, stops the search with a warning
            // before any request is sent.
            if (mIinEditText.getText().toString().equals("") || mIinEditText.getText().toString().toString().length() < 12) {
                warningTextViewIin.setVisibility(View.VISIBLE);
                warningTextViewIin.setText(R.string.warning_text_iin);
                return;
            }

        } else {

            setFIOfieldsVisibility(View.VISIBLE);
            // The middle name is optional here; the last name, first name and date text are
            // required.
            if (secondNameEditText.getText().toString().equals("") || nameEditText.getText().toString().equals("") || dateOfBirthButton.getText().toString().equals("")) {
                warningTextViewFio.setVisibility(View.VISIBLE);
                warningTextViewFio.setText(R.string.warning_text_fio);
                return;
            }
        }

        JSONObject params = new JSONObject();

        try {
            if (mSelectedItem == 0) {
                // The params carry either only the IIN or the name parts plus the birth date in
                // epoch milliseconds, matching the chosen mode.
                params.put("iin", mIinEditText.getText());
            } else {
                params.put("dateOfBirth", getTimes(dateOfBirthButton.getText().toString()));
                params.put("firstName", nameEditText.getText());
                params.put("lastName", secondNameEditText.getText());
                params.put("middleName", patronimicEditText.getText());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DictionaryData.searchDivorce(getActivity(),getServicePrefix(), params, new Response.Listener<DivorceResponse>() {
            @Override
            public void onResponse(DivorceResponse divorceResponseFounded) {

                // A record counts as found only when the response is non-null and has a non-empty
                // act number; otherwise the not-found path runs.
                if (divorceResponseFounded != null && divorceResponseFounded.actNumber != null && !divorceResponseFounded.actNumber.equals("")) {

                    System.out.println("Divorce find");
                    searchButton.toggleLoader(false);
                    // In the found path only the region picker is revealed. The NAO picker and
                    // continue button appear once the region drill-down reaches a level with no
                    // children.
                    divorceResponse = divorceResponseFounded;
                    mregionTextView.setVisibility(View.VISIBLE);
                    mRegionPicker.setVisibility(View.VISIBLE);

                } else {
                    System.out.println("Divorce not find");
                    // For an IIN search, getPerson fills the name fields from the person lookup
                    // and shows the not-found fields. For a name search, the values the user typed
                    // are kept as they are.
                    if (mSelectedItem == 0) getPerson();
                    else {
                        setNotFountFieldsVisibility(View.VISIBLE);
                        getZagsDistrict();
                    }
                    searchButton.toggleLoader(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request error shows the generic error in the IIN warning view, whichever mode
                // is active.
                searchButton.toggleLoader(false);
                warningTextViewIin.setText(R.string.unknownError);
                warningTextViewIin.setVisibility(View.VISIBLE);
                mregionTextView.setVisibility(View.GONE);
                mRegionPicker.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs only in the IIN not-found path. The person lookup and the district load are sent one
     * after the other without waiting, so their responses may arrive in either order.
     */
    private void getPerson() {
        if (!mIinEditText.getText().toString().trim().equals("")) {
            UserData.getPersons(getContext(), getServicePrefix(), mIinEditText.getText().toString().trim(), new Response.Listener<PersonShort>() {
                @Override
                public void onResponse(PersonShort personShort) {

                    if (personShort != null) {
                        secondNameEditText.setText(personShort.name.lastName);
                        nameEditText.setText(personShort.name.firstName);
                        patronimicEditText.setText(personShort.name.middleName);
                        // dateOfBirth is epoch milliseconds, formatted in the Asia/Almaty time
                        // zone so the shown day does not depend on the device's zone.
                        Date date = new Date(personShort.dateOfBirth);
                        SimpleDateFormat dateFormatDate = new SimpleDateFormat("dd-MM-yyyy");
                        dateFormatDate.setTimeZone(TimeZone.getTimeZone("Asia/Almaty"));
                        String birthDate = dateFormatDate.format(date);
                        String[] listDate = birthDate.split("-");

                        // Each part shorter than two characters gets a leading zero, so the text
                        // matches the dd-MM-yyyy pattern that getTimes parses.
                        if (listDate[0].length() <= 1) listDate[0] = "0" + listDate[0];
                        if (listDate[1].length() <= 1) listDate[1] = "0" + listDate[1];
                        if (listDate[2].length() <= 1) listDate[2] = "0" + listDate[2];

                        birthDate = listDate[0] + "-" + listDate[1] + "-" + listDate[2];

                        dateOfBirthButton.setText(birthDate);
                        // Filled fields are locked so the payload carries the looked-up name and
                        // birth date. clearAllFields unlocks them when the type changes.
                        secondNameEditText.setEnabled(false);
                        nameEditText.setEnabled(false);
                        patronimicEditText.setEnabled(false);
                        dateOfBirthButton.setEnabled(false);
                        setNotFountFieldsVisibility(View.VISIBLE);
                        setFIOfieldsVisibility(View.VISIBLE);

                    } else {
                        // A null person shows the name warning in the IIN warning view, while a
                        // failed request shows the not-found message there.
                        warningTextViewIin.setVisibility(View.VISIBLE);
                        warningTextViewIin.setText(R.string.warning_text_fio);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    warningTextViewIin.setVisibility(View.VISIBLE);
                    warningTextViewIin.setText(R.string.fl_not_found);
                }
            });
        }

        // The district list is requested even when the IIN input is blank.
        getZagsDistrict();
    }

    /**
     * Loads the districts into the first office dialog. Choosing a district loads that district's
     * offices and reveals the office picker, which stays hidden until then.
     */
    private void getZagsDistrict() {
        DictionaryData.getZagsDistricts(getContext(), "", getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {

                mSelectRegionForZagsDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mSelectRegionForZagsDialog.toggleDataLoading(false);
                        mSelectRegionForZagsDialog.dismiss();
                        mSelectRegionForZagsPicker.setText(response.get(position).toString());
                        getZagses(response.get(position).id);
                        mSelectZagsTextView.setVisibility(View.VISIBLE);
                        mSelectZagsPicker.setVisibility(View.VISIBLE);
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
     * Fills the office dialog for the given district id. Choosing an office sets zags and re-runs
     * validateForm, because a picker choice fires no text watcher.
     */
    private void getZagses(String id) {
        DictionaryData.getZages(getContext(), id, getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {
                mSelectZagsDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking an office is not a text edit, so validateForm is called here to
                        // update the continue button.
                        zags = response.get(position);
                        mSelectZagsPicker.setText(response.get(position).toString());
                        mSelectZagsDialog.toggleDataLoading(false);
                        mSelectZagsDialog.dismiss();
                        validateForm();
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
     * Shows or hides the name inputs, their labels, the picker and the date button together.
     */
    private void setFIOfieldsVisibility(int visibility) {
        secondNameTextView.setVisibility(visibility);
        nameTextView.setVisibility(visibility);
        patronimicTextView.setVisibility(visibility);
        ankets_dataTextView.setVisibility(visibility);
        secondNameEditText.setVisibility(visibility);
        nameEditText.setVisibility(visibility);
        patronimicEditText.setVisibility(visibility);
        dateOfBirthPicker.setVisibility(visibility);
        birthDateTextView.setVisibility(visibility);
        dateOfBirthButton.setVisibility(visibility);
    }

    private void setIINFieldsVisibility(int visibility) {
        mIinEditText.setVisibility(visibility);
        mIinTextView.setVisibility(visibility);
    }

    /**
     * Besides emptying the inputs, re-enables the ones getPerson locked and resets all search
     * state through clearSearchFields.
     */
    private void clearAllFields() {
        secondNameEditText.setText("");
        nameEditText.setText("");
        patronimicEditText.setText("");
        mIinEditText.setText("");
        dateOfBirthButton.setText("");
        secondNameEditText.setEnabled(true);
        nameEditText.setEnabled(true);
        patronimicEditText.setEnabled(true);
        dateOfBirthButton.setEnabled(true);
        clearSearchFields();
    }

    /**
     * Resetting divorceResponse to null returns validation and payload building to the not-found
     * rules until a new search finds a record.
     */
    private void clearSearchFields() {
        mRegionPicker.setText("");
        mNaoPicker.setText("");
        mSelectZagsPicker.setText("");
        mSelectRegionForZagsPicker.setText("");
        mNaoPicker.setText("");
        mSelectZagsPicker.setText("");
        mSelectRegionForZagsPicker.setText("");
        selectedRegion = null;
        selectedNao = null;
        zags = null;
        divorceResponse = null;
    }

    /**
     * Hides every step after the search inputs. The two married-surname inputs and the not-found
     * title are not touched here; searchDivorce hides them through setNotFountFieldsVisibility.
     */
    private void hideAllOtherFields() {
        continueButton.setVisibility(View.GONE);
        mNaoPicker.setVisibility(View.GONE);
        mNaoTextView.setVisibility(View.GONE);
        warningTextViewFio.setVisibility(View.GONE);
        warningTextViewIin.setVisibility(View.GONE);
        mregionTextView.setVisibility(View.GONE);
        mRegionPicker.setVisibility(View.GONE);
        mSelectZagsTitleTextView.setVisibility(View.GONE);
        mSelectRegionForZagsTextView.setVisibility(View.GONE);
        mSelectRegionForZagsPicker.setVisibility(View.GONE);
        mSelectZagsTextView.setVisibility(View.GONE);
        mSelectZagsPicker.setVisibility(View.GONE);
        mRegistrationYearTextView.setVisibility(View.GONE);
        mRegistrationYearEditText.setVisibility(View.GONE);
        mSelectNaoTitleTextView.setVisibility(View.GONE);
    }

    /**
     * The office label and picker are always set to GONE, whatever the argument, because they are
     * meant to appear only after a district is chosen in getZagsDistrict.
     */
    private void setNotFountFieldsVisibility(int visibility) {
        continueButton.setVisibility(visibility);
        mNaoPicker.setVisibility(visibility);
        mNaoTextView.setVisibility(visibility);
        mregionTextView.setVisibility(visibility);
        mRegionPicker.setVisibility(visibility);
        mSelectZagsTitleTextView.setVisibility(visibility);
        mSelectRegionForZagsTextView.setVisibility(visibility);
        mSelectRegionForZagsPicker.setVisibility(visibility);
        mSelectZagsTextView.setVisibility(View.GONE);
        mSelectZagsPicker.setVisibility(View.GONE);
        mRegistrationYearTextView.setVisibility(visibility);
        mRegistrationYearEditText.setVisibility(visibility);
        mSelectNaoTitleTextView.setVisibility(visibility);
        mSposeSecondNameMarriedTextView.setVisibility(visibility);
        mSposeSecondNameMarriedEditText.setVisibility(visibility);
        mSecondNameMarriedEditText.setVisibility(visibility);
        mSecondNameMarriedTextView.setVisibility(visibility);
        mNotfoundTitleTextView.setVisibility(visibility);
    }

    /**
     * Drills down through the area hierarchy. Each click reloads the same dialog with the clicked
     * item's children and appends its Russian name and a comma to districtName. When a level comes
     * back empty, the accumulated name goes on the region button, the dialog closes, and the NAO
     * picker and continue button appear. For example, choosing A and then B, which has no
     * children, shows "A, B, ".
     */
    private void getRegions(final CustomDialog dialog, final String regionId, final String code, final String districtName) {

        // The previous level's list is cleared and a loader is shown while the next level loads.
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getAreas2(getActivity(), String.valueOf(regionId), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {

                dialog.toggleDataLoading(false);

                if (response.size() == 0) {
                    mRegionPicker.setText(districtName);
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();

                    mNaoPicker.setVisibility(View.VISIBLE);
                    mNaoTextView.setVisibility(View.VISIBLE);
                    continueButton.setVisibility(View.VISIBLE);

                } else {
                    dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // selectedRegion is set at every level, so it ends as the deepest area
                            // chosen, and that id feeds the NAO list.
                            selectedRegion = response.get(position);
                            getRegions(dialog, response.get(position).id, response.get(position).code, districtName + response.get(position).nameRu + ", ");
                        }
                    }, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the dialog closes and the error goes to the shared HTTP
                // error handler, leaving earlier selections as they were.
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }


    /**
     * Loads the NAO offices for the region id. Choosing one sets selectedNao, shows its Russian
     * name and re-runs validateForm. An empty list closes the dialog with naoName on the picker
     * (an empty string when called from the show listener) and leaves selectedNao unset.
     */
    private void getNaoList(final CustomDialog dialog, final String regionId, final String code, final String naoName) {

        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getNaoList(getActivity(), String.valueOf(regionId), getServicePrefix(), new Response.Listener<ArrayList<Nao>>() {
            @Override
            public void onResponse(final ArrayList<Nao> response) {

                dialog.toggleDataLoading(false);

                if (response.size() == 0) {
                    mNaoPicker.setText(naoName);
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();

                } else {
                    dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            System.out.println("Clicked");
                            selectedNao = response.get(position);
                            mNaoPicker.setText(selectedNao.nameRu);
                            dialog.toggleDataLoading(false);
                            dialog.dismiss();
                            validateForm();
                        }
                    }, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Parses the date button's current text with dd-MM-yyyy in the device's default time zone and
     * returns epoch milliseconds at midnight of that day. If the text does not parse, for example
     * when it is empty, the calendar keeps the current moment, and that time is returned instead.
     */
    private long getTimes(String string) {
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");

        Calendar calendarBirthday = Calendar.getInstance();

        try {
            calendarBirthday.setTime(dateFormat1.parse(dateOfBirthButton.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendarBirthday.getTime().getTime();

    }
}
