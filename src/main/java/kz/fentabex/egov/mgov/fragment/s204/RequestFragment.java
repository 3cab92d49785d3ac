/*
 * Builds the request form for a birth-related service: the declarant's IIN, the newborn's IIN,
 * names and birth date, the parents' names and a relationship degree. Typing a 12-character
 * newborn IIN triggers a person lookup through UserData, and its response fills the newborn's name
 * fields, the date picker and the birth-date text. The fragment itself is the text watcher that
 * hides warnings, the listener for the date spinner, and the callback and validator handed to the
 * sign button. The three getParams methods all read the same views and produce the same JSON
 * payload. onCreateView attaches the listeners and onDestroyView detaches them, cancelling any
 * requests tagged with the service prefix.
 */
package kz.fentabex.egov.mgov.fragment.s204;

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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.AppDetails;
import kz.fentabex.egov.mgov.model.Knp;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.TaxStructure;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object plays several roles: TextWatcher hides a field's warning when that field changes,
 * OnDateChangedListener keeps the pending birth-date text, and the two ButtonSignService
 * interfaces supply the payload and the validation.
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher, DatePicker.OnDateChangedListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    /**
     * Arguments go through setArguments, so Android restores them when it recreates the fragment.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private EditText mEditTextUserIIN;
    private EditText mEditTextBornLastName;
    private EditText mEditTextBornFirstName;
    private EditText mEditTextBornIIN;
    private EditText mEditTextBornMiddleName;
    private EditText mEditTextFatherLastName;
    private EditText mEditTextFatherFirstName;
    private EditText mEditTextMotherLastName;
    private EditText mEditTextMotherFirstName;
    /**
     * Each warning view is shown by isFormValid when its field is empty and hidden again by a text
     * watcher once that field changes.
     */
    private TextView mIinWarningTextView;
    private TextView mNewBornIinWarningTextView;
    private TextView mNewBornLastnameWarningTextView;
    private TextView mNewBornFirstnameWarningTextView;
    private TextView mNewBornDateBirthWarningTextView;
    private TextView mFatherLastnameWarningTextView;
    private TextView mFatherFirstnameWarningTextView;
    private TextView mMotherLastnameWarningTextView;
    private TextView mMotherFirstnameWarningTextView;

    private ButtonSignService mContinueButton;
    private MGOVPicker mRelationshipDegreePicker;
    private MGOVPicker mBornBirthPicker;
    private CustomDialog mRelationshipDegreeDialog;
    private CustomDialog mBornBirthDateDialog;
    /**
     * Uses the pattern dd-MM-yyyy with the default locale. Created in onCreateView, it both parses
     * the birth-date text for the payload and normalises the text produced by onDateChanged.
     */
    private SimpleDateFormat dateFormat;
    private DatePicker mBornBirthDatePicker;
    /**
     * Holds the spinner's latest value as text. It reaches mBornBirthPicker only when the date
     * dialog's close listener copies it over.
     */
    private String mBornBirthDate;

    /**
     * Kept in a field so onDestroyView can detach it and dismiss the progress dialog it may still
     * be showing.
     */
    private GetPerson mPersonFormWatcher;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_service_2_04_request, container, false);

        mIinWarningTextView = (TextView)view.findViewById(R.id.iin_warning_text_view);
        mNewBornIinWarningTextView = (TextView)view.findViewById(R.id.new_born_iin_warning_text_view);
        mNewBornLastnameWarningTextView = (TextView)view.findViewById(R.id.new_born_lastname_warning_text_view);
        mNewBornFirstnameWarningTextView = (TextView)view.findViewById(R.id.new_born_firstname_warning_text_view);
        mNewBornDateBirthWarningTextView = (TextView)view.findViewById(R.id.new_born_date_birth_warning_text_view);
        mFatherLastnameWarningTextView = (TextView)view.findViewById(R.id.father_lastname_warning_text_view);
        mFatherFirstnameWarningTextView = (TextView)view.findViewById(R.id.father_firstname_warning_text_view);
        mMotherLastnameWarningTextView = (TextView)view.findViewById(R.id.mother_lastname_warning_text_view);
        mMotherFirstnameWarningTextView = (TextView)view.findViewById(R.id.mother_firstname_warning_text_view);

        mContinueButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        mRelationshipDegreePicker = (MGOVPicker) view.findViewById(R.id.pickerRelationship);
        mBornBirthPicker = (MGOVPicker) view.findViewById(R.id.pickerDateOfBirth);

        mEditTextUserIIN = (EditText) view.findViewById(R.id.editTextIIN);
        mEditTextUserIIN.addTextChangedListener(this);
        mEditTextBornLastName = (EditText) view.findViewById(R.id.editTextBornLastName);
        mEditTextBornFirstName = (EditText) view.findViewById(R.id.editTextBornFirstName);
        mEditTextBornIIN = (EditText) view.findViewById(R.id.editTextBornIIN);
        mEditTextBornMiddleName = (EditText) view.findViewById(R.id.editTextBornMiddleName);

        mEditTextFatherLastName = (EditText) view.findViewById(R.id.editTextFatherLastName);
        mEditTextFatherLastName.addTextChangedListener(this);
        mEditTextFatherFirstName = (EditText) view.findViewById(R.id.editTextFatherFirstName);
        mEditTextFatherFirstName.addTextChangedListener(this);

        mEditTextMotherLastName = (EditText) view.findViewById(R.id.editTextMotherLastName);
        mEditTextMotherLastName.addTextChangedListener(this);
        mEditTextMotherFirstName = (EditText) view.findViewById(R.id.editTextMotherFirstName);
        mEditTextMotherFirstName.addTextChangedListener(this);

        // The watcher receives the newborn fields and the date picker view, so a lookup result can
        // write into them directly.
        mPersonFormWatcher = new GetPerson(mEditTextBornIIN,mEditTextBornFirstName, mEditTextBornLastName, mEditTextBornMiddleName,mBornBirthPicker);
        mEditTextBornIIN.addTextChangedListener(mPersonFormWatcher);

        dateFormat = new SimpleDateFormat("dd-MM-yyyy");

        // Calendar.MONTH is zero-based, hence the +1. The text built here has no zero padding, so
        // day 7 of month index 2 gives "7-3-" followed by the year, unlike the padded "07-03-"
        // text that onDateChanged produces.
        int day = Calendar.getInstance().get(Calendar.DATE);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        mBornBirthDate = day + "-" + month + "-" + year;
        // Built in code rather than inflated, and set up as a spinner only. init registers this
        // fragment, so every spin calls onDateChanged.
        mBornBirthDatePicker = new DatePicker(getActivity());
        mBornBirthDatePicker.setId(0);
        mBornBirthDatePicker.init(year, Calendar.getInstance().get(Calendar.MONTH), day, this);
        mBornBirthDatePicker.setCalendarViewShown(false);
        // Blocks focus on the spinner's inner fields, so the date can't be typed in through the
        // keyboard.
        mBornBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // Prefills the declarant's IIN from stored preferences. The listener is already attached
        // at this point, so this also runs afterTextChanged.
        mEditTextUserIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        mEditTextUserIIN.addTextChangedListener(this);

        mEditTextBornLastName.addTextChangedListener(this);
        mEditTextBornFirstName.addTextChangedListener(this);

        // Watching the picker's text lets a chosen date hide the birth-date warning.
        mBornBirthPicker.addTextChangedListener(this);

        mBornBirthDateDialog = new CustomDialog(getActivity(), 2, mBornBirthDatePicker);
        mBornBirthDateDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closing the dialog commits the spun date to the picker text, which is the
                // value the payload later parses.
                mBornBirthPicker.setText(mBornBirthDate);
                mBornBirthDateDialog.dismiss();
            }
        });
        mBornBirthPicker.bindDialog(mBornBirthDateDialog);

        mRelationshipDegreeDialog = new CustomDialog(getActivity(), 2);
        // The chosen string itself is shown in mRelationshipDegreePicker, found by the clicked
        // position in the same array.
        final String[] items = getResources().getStringArray(R.array.list_relationship_degree_2_04);
        mRelationshipDegreeDialog.setItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mRelationshipDegreePicker.setText(items[position]);
                mRelationshipDegreeDialog.dismiss();
            }
        });
        mRelationshipDegreePicker.bindDialog(mRelationshipDegreeDialog);

        // Passes this fragment twice, once as the payload callback and once as the form validator,
        // together with the service prefix and the title.
        mContinueButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        mContinueButton.hasAppDetails(true);
        // Finishes the post body once application details are known. appType is always added; only
        // for "PAYABLE" is a paymentData object attached. It carries the amount as a string
        // (150.0f becomes "150.0"), the tax id and the knp id.
        mContinueButton.setPostBuilder(new ButtonSignService.AppDetailsInterface() {
            @Override
            public JSONObject getFullJsonPost(JSONObject postBody, AppDetails appDetails, TaxStructure taxStructure, Knp knp, float amount) throws JSONException {
                postBody.put("appType",appDetails.appType);
                if(appDetails.appType.equals("PAYABLE")) {
                    JSONObject paymentData = new JSONObject();
                    paymentData.put("amount", Float.toString(amount));
                    paymentData.put("taxId", taxStructure.getId());
                    paymentData.put("knpId", knp.id);
                    postBody.put("paymentData",paymentData);
                }
                return postBody;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final RequestManager requestManager = RequestManager.getInstance(getActivity());
        // Cancels Volley requests tagged with the service prefix, the same tag the IIN lookup is
        // sent with. This stops a response from arriving after the views are gone.
        requestManager.getRequestQueue().cancelAll(getServicePrefix());
        // mDialog stays null until the first lookup. A dialog still showing is dismissed so its
        // window doesn't outlive the view.
        if (mPersonFormWatcher.mDialog != null && mPersonFormWatcher.mDialog.isShowing()) {
            mPersonFormWatcher.mDialog.dismiss();
        }

        // Detaches every watcher added in onCreateView, including the separate GetPerson watcher
        // on the newborn IIN.
        mEditTextUserIIN.removeTextChangedListener(this);
        mEditTextBornLastName.removeTextChangedListener(this);
        mEditTextBornFirstName.removeTextChangedListener(this);
        mEditTextBornIIN.removeTextChangedListener(mPersonFormWatcher);
        mEditTextFatherLastName.removeTextChangedListener(this);
        mEditTextFatherFirstName.removeTextChangedListener(this);
        mEditTextMotherLastName.removeTextChangedListener(this);
        mEditTextMotherFirstName.removeTextChangedListener(this);

        mBornBirthPicker.removeTextChangedListener(this);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P2_04.get();
    }

    /**
     * Trims before comparing, so a value of only spaces counts as empty here. isFormValid, by
     * contrast, uses untrimmed isEmpty.
     */
    private boolean notEmpty(final TextView editText) {
        return !editText.getText().toString().trim().equals("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Finds which field changed by comparing the hash code of each field's text with that of
        // the Editable passed in; the first match wins. This only ever hides a warning. The
        // newborn IIN warning is not in this chain; GetPerson hides it.
        if (mEditTextUserIIN.getText().hashCode() == s.hashCode()){
            mIinWarningTextView.setVisibility(View.GONE);

        } else if (mEditTextBornLastName.getText().hashCode() == s.hashCode()){
            mNewBornLastnameWarningTextView.setVisibility(View.GONE);

        } else if (mEditTextBornFirstName.getText().hashCode() == s.hashCode()){
            mNewBornFirstnameWarningTextView.setVisibility(View.GONE);

        } else if (mBornBirthPicker.getText().hashCode() == s.hashCode()){
            mNewBornDateBirthWarningTextView.setVisibility(View.GONE);

        } else if (mEditTextFatherLastName.getText().hashCode() == s.hashCode()){
            mFatherLastnameWarningTextView.setVisibility(View.GONE);

        } else if (mEditTextFatherFirstName.getText().hashCode() == s.hashCode()){
            mFatherFirstnameWarningTextView.setVisibility(View.GONE);

        } else if (mEditTextMotherLastName.getText().hashCode() == s.hashCode()){
            mMotherLastnameWarningTextView.setVisibility(View.GONE);

        } else if (mEditTextMotherFirstName.getText().hashCode() == s.hashCode()){
            mMotherFirstnameWarningTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Rebuilds the date as day-month-year with a one-based month, then parses and reformats it
        // to get zero padding. For example, monthOfYear 2 and dayOfMonth 7 give "7-3-", which
        // becomes "07-03-" plus the year.
        String birthDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(birthDate));
            birthDate = dateFormat.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mBornBirthDate = birthDate;
    }

    /**
     * Enables the button only when the declarant IIN, the newborn's surname and first name, and
     * the birth-date text are all non-blank after trimming.
     */
    private void validateForm() {
        mContinueButton.setEnabled(
                notEmpty(mEditTextUserIIN) &&
                notEmpty(mEditTextBornLastName) &&
                notEmpty(mEditTextBornFirstName) &&
                notEmpty(mBornBirthPicker)
        );
    }

    @Override
    public JSONObject getParamsForEDS() {
        final JSONObject jsonRequestBody = new JSONObject();
        final JSONObject jsonServiceDetails1 = new JSONObject();
        JSONObject jsonRequest = null;
        try {
            // The declarant IIN is sent untrimmed here, while getIIN trims it.
            jsonRequestBody.put("declarantIin", mEditTextUserIIN.getText().toString());
            jsonServiceDetails1.put("iin", mEditTextBornIIN.getText().toString());
            jsonServiceDetails1.put("surname", mEditTextBornLastName.getText().toString());
            jsonServiceDetails1.put("name", mEditTextBornFirstName.getText().toString());

            Calendar calBirthDate = Calendar.getInstance();
            // The payload uses the text shown in mBornBirthPicker, not the picker's last spun
            // value. A ParseException here leaves jsonRequest null, so this method
            // returns null.
            calBirthDate.setTime(dateFormat.parse(mBornBirthPicker.getText().toString()));
            // The parsed date falls at local midnight in the default time zone, so birthDate is
            // the epoch milliseconds of that midnight.
            jsonServiceDetails1.put("birthDate", calBirthDate.getTimeInMillis());

            jsonRequestBody.put("child", jsonServiceDetails1);
            jsonRequest = jsonRequestBody;
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    @Override
    public JSONObject getParamsForMSign() {
        final JSONObject jsonRequestBody = new JSONObject();
        final JSONObject jsonServiceDetails1 = new JSONObject();
        JSONObject jsonRequest = null;
        try {
            jsonRequestBody.put("declarantIin", mEditTextUserIIN.getText().toString());
            jsonServiceDetails1.put("iin", mEditTextBornIIN.getText().toString());
            jsonServiceDetails1.put("surname", mEditTextBornLastName.getText().toString());
            jsonServiceDetails1.put("name", mEditTextBornFirstName.getText().toString());

            Calendar calBirthDate = Calendar.getInstance();
            calBirthDate.setTime(dateFormat.parse(mBornBirthPicker.getText().toString()));
            jsonServiceDetails1.put("birthDate", calBirthDate.getTimeInMillis());

            jsonRequestBody.put("child", jsonServiceDetails1);
            jsonRequest = jsonRequestBody;
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    @Override
    public JSONObject getParamsForOTP() {
        final JSONObject jsonRequestBody = new JSONObject();
        final JSONObject jsonServiceDetails1 = new JSONObject();
        JSONObject jsonRequest = null;
        try {
            jsonRequestBody.put("declarantIin", mEditTextUserIIN.getText().toString());
            jsonServiceDetails1.put("iin", mEditTextBornIIN.getText().toString());
            jsonServiceDetails1.put("surname", mEditTextBornLastName.getText().toString());
            jsonServiceDetails1.put("name", mEditTextBornFirstName.getText().toString());

            Calendar calBirthDate = Calendar.getInstance();
            calBirthDate.setTime(dateFormat.parse(mBornBirthPicker.getText().toString()));
            jsonServiceDetails1.put("birthDate", calBirthDate.getTimeInMillis());

            jsonRequestBody.put("child", jsonServiceDetails1);
            jsonRequest = jsonRequestBody;
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    @Override
    public String getIIN() {
        // Trimmed, unlike the declarantIin value put into the payloads.
        return mEditTextUserIIN.getText().toString().trim();
    }

    @Override
    public boolean isFormValid() {
        boolean valid = true;
        if  (mEditTextUserIIN.getText().toString().isEmpty()) {
            valid = false;
            mIinWarningTextView.setVisibility(View.VISIBLE);
        }

        if  (mEditTextBornIIN.getText().toString().isEmpty()) {
            valid = false;
            mNewBornIinWarningTextView.setVisibility(View.VISIBLE);
        }

        if  (mEditTextBornLastName.getText().toString().isEmpty()) {
            valid = false;
            mNewBornLastnameWarningTextView.setVisibility(View.VISIBLE);
        }

        if  (mEditTextBornFirstName.getText().toString().isEmpty()) {
            valid = false;
            mNewBornFirstnameWarningTextView.setVisibility(View.VISIBLE);
        }

        if  (mBornBirthPicker.getText().toString().isEmpty()) {
            valid = false;
            mNewBornDateBirthWarningTextView.setVisibility(View.VISIBLE);
        }

        if  (mEditTextFatherLastName.getText().toString().isEmpty()) {
            valid = false;
            mFatherLastnameWarningTextView.setVisibility(View.VISIBLE);
        }

        if  (mEditTextFatherFirstName.getText().toString().isEmpty()) {
            valid = false;
            mFatherFirstnameWarningTextView.setVisibility(View.VISIBLE);
        }

        if  (mEditTextMotherLastName.getText().toString().isEmpty()) {
            valid = false;
            mMotherLastnameWarningTextView.setVisibility(View.VISIBLE);
        }

        if  (mEditTextMotherFirstName.getText().toString().isEmpty()) {
            valid = false;
            mMotherFirstnameWarningTextView.setVisibility(View.VISIBLE);
        }
        return valid;
    }

    /**
     * Non-static inner class, so it can use the fragment's activity, service prefix, shared date
     * picker and warning view.
     */
    class GetPerson implements TextWatcher, Response.ErrorListener, Response.Listener<PersonShort> {

        /**
         * Created anew on each lookup. onDestroyView reads it to dismiss a dialog left open.
         */
        private ProgressDialog mDialog;
        private EditText mEditText;
        private EditText mEditTextName;
        private EditText mEditTextLastName;
        private EditText mEditTextMiddleName;
        private MGOVPicker mEditTextBirthDate;

        GetPerson(EditText editText, EditText editTextName, EditText editTextLastName, EditText editTextMiddleName, MGOVPicker editTextBirthDate) {
            this.mEditText = editText;
            this.mEditTextName = editTextName;
            this.mEditTextLastName = editTextLastName;
            this.mEditTextMiddleName = editTextMiddleName;
            this.mEditTextBirthDate = editTextBirthDate;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A full IIN is 12 characters: look the person up and fill in the form
            if (s.toString().length() == 12) {
                // Hides the keyboard once the IIN reaches full length, before the progress dialog
                // appears.
                hideKeyboardForView(mEditText);

                mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
                // Cancelling the dialog by hand also cancels the pending lookup through its
                // service-prefix tag.
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                    }
                });
                // This watcher is both the success and the error listener. The IIN is trimmed
                // here, although the length check above counted the untrimmed text.
                UserData.getPersons(getActivity(), getServicePrefix(),
                        mEditText.getText().toString().trim(), this, this);
            } else {
                // At any other length, the fields a lookup would fill are cleared and the spinner
                // goes back to today, so a partial IIN leaves no stale data.
                mEditTextName.setText("");
                mEditTextLastName.setText("");
                mEditTextMiddleName.setText("");
                mEditTextBirthDate.setText("");
                Calendar today = Calendar.getInstance();
                mBornBirthDatePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            }
            // Runs on every change, whatever the length, so editing the newborn IIN always hides
            // its warning.
            mNewBornIinWarningTextView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(PersonShort response) {
            // Each setText also runs the fragment's afterTextChanged, which hides the surname and
            // first-name warnings.
            mEditTextName.setText(response.name.firstName);
            mEditTextLastName.setText(response.name.lastName);
            mEditTextMiddleName.setText(response.name.middleName);
            // A picker was passed in when this watcher was built, so this branch runs for this
            // form.
            if (mEditTextBirthDate != null) {
                final Calendar birthDate = Calendar.getInstance();
                // dateOfBirth is read as epoch milliseconds and converted to calendar fields in
                // the default time zone.
                birthDate.setTime(new Date(response.dateOfBirth));
                // Keeps the spinner in step, so reopening the dialog starts from the looked-up
                // date.
                mBornBirthDatePicker.updateDate(birthDate.get(Calendar.YEAR), birthDate.get(Calendar.MONTH), birthDate.get(Calendar.DAY_OF_MONTH));
                // Formats with the same dd-MM-yyyy pattern that the payload methods parse,
                // zero-padded.
                mEditTextBirthDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(birthDate.getTime()));
            }

            // The progress dialog is dismissed only after the fields are filled.
            mDialog.dismiss();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On error, only the progress dialog goes away. The name and date fields keep whatever
            // they held before the lookup.
            mDialog.dismiss();
        }
    }
}
