/*
 * Runs a form that looks up a person's queue position for a chosen region, either directly by IIN
 * or by first finding the IIN from name and birth date. onCreateView builds the form and
 * asynchronously loads the region list into a picker dialog, and picking a region stores its code
 * in mSelectedRegionId. The IIN path calls UserData.getPersons for full personal details and then
 * UserData.requestQueuePosition, whose QueuePositionListener swaps in a ResultFragment. The name
 * path calls UserData.requestPersonIIN first and feeds the first match into that same IIN path.
 * While a request runs, the inputs are disabled and the pressed button shows its loader; each
 * callback restores both.
 */
package kz.fentabex.egov.mgov.fragment.sr01;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.NetworkResponse;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.CustomDialog.OnCloseClickListener;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.Name;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.QueuePosition;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * Fields hold views looked up in onCreateView, so they are only usable between onCreateView and
 * onDestroyView. mSelectedRegionId starts empty and is set only by RegionItemClickListener.
 * mPersonIIN keeps the last list returned by the name search.
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher, OnClickListener, OnCheckedChangeListener, OnDateChangedListener {
    private ViewSwitcher mViewSwitcherType;
    private ButtonWithLoader mFindPerson;
    private MGOVPicker mRegionPicker;
    private MGOVPicker mDatePicker;
    private ButtonWithLoader mFindButton;
    private EditText mLastNameEdit;
    private EditText mFirstNameEdit;
    private CheckBox mUnknownIIN;
    private EditText mIIN;
    private EditText mMiddleNameEdit;
    private String mSelectedRegionId;
    private CustomDialog mRegionDialog;
    private CustomDialog mPersonsDialog;
    private CustomDialog mBirthDateDialog;
    private DatePicker mBirthDatePicker;
    private ArrayList<PersonShort> mPersonIIN;
    private TextView warning_region;
    private TextView warning_lastname;
    private TextView warning_firstname;
    private TextView warning_birthdate;
    private TextView warning_iin;
    private CustomDialog.OnCloseClickListener errorDialogCloseListener;

    /**
     * Shared by the HTTP error handlers: closing the error dialog also finishes the hosting
     * activity, so a generic network failure ends the whole service screen rather than returning
     * to the form.
     */
    class ErrorDialogCloseListener implements OnCloseClickListener {
        ErrorDialogCloseListener() {
        }

        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            RequestFragment.this.getActivity().finish();
        }
    }

    class ProvincesListener implements Listener<Province[]> {
        ProvincesListener() {
        }

        /**
         * Network callbacks can arrive after the fragment has been detached, so every listener
         * here first checks getActivity() and does nothing when it is null. On success the loaded
         * provinces become the region dialog's items and the picker, disabled by GetProvinces, is
         * enabled again.
         */
        public void onResponse(Province[] provinces) {
            if (RequestFragment.this.getActivity() != null) {
                RequestFragment.this.mRegionPicker.setEnabled(true);
                RequestFragment.this.mRegionDialog.getCloseButton().toggleLoader(false);
                RequestFragment.this.mRegionDialog.setItems(provinces, new RegionItemClickListener());
                RequestFragment.this.mRegionPicker.setEnabled(true);
            }
        }
    }

    class RegionItemClickListener implements OnItemClickListener {
        RegionItemClickListener() {
        }

        /**
         * Shows the province's text in the picker and keeps its code in mSelectedRegionId, which
         * requestQueuePosition later sends as the region; the warning shown by onClick for an
         * empty region is reset here.
         */
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long time) {
            Province dict = (Province) adapterView.getItemAtPosition(position);
            RequestFragment.this.mRegionPicker.setText(dict.toString());
            RequestFragment.this.warning_region.setVisibility(8);
            RequestFragment.this.mSelectedRegionId = dict.code;
            RequestFragment.this.mRegionDialog.dismiss();
        }
    }

    class ProvincesErrorListener implements ErrorListener {
        ProvincesErrorListener() {
        }

        /**
         * Leaves the region picker disabled, so the form cannot be used without a region list.
         * Pending requests tagged with this service's prefix are cancelled before the error dialog
         * appears, whose close handler then finishes the activity.
         */
        public void onErrorResponse(VolleyError error) {
            if (RequestFragment.this.getActivity() != null) {
                RequestFragment.this.mRegionPicker.setEnabled(false);
                RequestManager.getInstance(RequestFragment.this.getActivity()).getRequestQueue().cancelAll(RequestFragment.this.getServicePrefix());
                RequestFragment.this.mRegionDialog.getCloseButton().toggleLoader(false);
                GlobalUtils.handleHttpError(RequestFragment.this.getActivity(), error, RequestFragment.this.errorDialogCloseListener);
            }
        }
    }

    /**
     * Carries the IIN, the optional Name (null on the direct IIN path) and the button that started
     * the lookup, because the response alone does not say which search produced it or which loader
     * to stop.
     */
    class QueuePositionListener implements Listener<QueuePosition> {
        final ButtonWithLoader button;
        final Name name;
        final String personIINStr;

        QueuePositionListener(String iin, Name name, ButtonWithLoader buttonWithLoader) {
            this.personIINStr = iin;
            this.name = name;
            this.button = buttonWithLoader;
        }

        /**
         * Opens the result screen with the region picker's label as the region name and the
         * response's requestNumber as the request id, and adds it to the back stack so Back
         * returns to this form; the loader and inputs are then restored for when the user comes
         * back.
         */
        public void onResponse(QueuePosition queuePosition) {
            String personIIN = this.personIINStr;
            if (RequestFragment.this.getActivity() != null) {
                String mName = RequestFragment.this.mRegionPicker.getText().toString();
                String uuid = queuePosition.requestNumber;
                ResultFragment fragment = ResultFragment.newInstance(personIIN, queuePosition, uuid, RequestFragment.this.getServicePrefix(), mName, this.name);
                RequestFragment.this.getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit();
                this.button.toggleLoader(false);
                RequestFragment.this.setQueueFormEnable(true);
            }
        }
    }

    class QueuePositionErrorListener implements ErrorListener {
        final ButtonWithLoader button;

        QueuePositionErrorListener(ButtonWithLoader buttonWithLoader) {
            this.button = buttonWithLoader;
        }

        /**
         * A 404 status means the person is not in the queue and gets a plain message dialog that
         * leaves the activity open; every other failure, including one with no network response,
         * goes to handleHttpError, whose close handler finishes the activity.
         */
        public void onErrorResponse(VolleyError error) {
            if (RequestFragment.this.getActivity() != null) {
                NetworkResponse networkResponse = error.networkResponse;
                if (!(networkResponse == null || networkResponse.statusCode != 404)) {
                    GlobalUtils.showErrorDialog(RequestFragment.this.getString(R.string.queue_position_not_found), RequestFragment.this.getActivity());
                } else {
                    GlobalUtils.handleHttpError(RequestFragment.this.getActivity(), error, RequestFragment.this.errorDialogCloseListener);
                }
                this.button.toggleLoader(false);
                RequestFragment.this.setQueueFormEnable(true);
            }
        }
    }

    class PersonsListener implements Listener<ArrayList<PersonShort>> {
        final ButtonWithLoader button;

        PersonsListener(ButtonWithLoader buttonWithLoader) {
            this.button = buttonWithLoader;
        }

        /**
         * An empty list shows the not-found text in the persons dialog and ends the search here.
         * With one or more matches only the first is used: its IIN starts the same lookup as the
         * IIN button, and the loader stays on because that chained request will turn it off.
         */
        public void onResponse(ArrayList<PersonShort> persons) {
            if (RequestFragment.this.getActivity() != null) {
                RequestFragment.this.mPersonIIN = persons;
                if (persons.size() == 0) {
                    RequestFragment.this.mPersonsDialog.setEmptyData(RequestFragment.this.getString(R.string.queue_position_not_found));
                    RequestFragment.this.mPersonsDialog.show();
                    RequestFragment.this.setQueueFormEnable(true);
                    this.button.toggleLoader(false);
                } else if (persons.size() > 0) {
                    PersonShort result = RequestFragment.this.mPersonIIN.get(0);
                    RequestFragment.this.startRequestForQueuePosition(result.iin, result.name, this.button);
                }
            }
        }
    }

    public RequestFragment() {
        // The error-dialog listener is created once per fragment and reused by every error handler
        // below.
        this.errorDialogCloseListener = new ErrorDialogCloseListener();
    }

    /**
     * Arguments go through setArguments so they survive fragment recreation.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment f = new RequestFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The region id is reset here and again in onCreateView, so a recreated view always needs the
     * region to be picked again.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSelectedRegionId = "";
    }

    /**
     * Builds the form views, wires the listeners and starts the province request; the region
     * dialog must exist before GetProvinces runs, because that method turns on the dialog's
     * close-button loader.
     */
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        this.mSelectedRegionId = "";
        this.mPersonsDialog = new CustomDialog(getActivity(), 2);
        this.mPersonsDialog.setTitle(R.string.search_button);
        this.mRegionDialog = new CustomDialog(getActivity(), 2);
        view = inflater.inflate(R.layout.fragment_service_sr_03_request, container, false);
        ((BaseServiceActivity) getActivity()).showHeader(true);
        this.warning_region = (TextView) view.findViewById(R.id.warning_text_region);
        this.warning_lastname = (TextView) view.findViewById(R.id.warning_text_lastname);
        this.warning_firstname = (TextView) view.findViewById(R.id.warning_text_firstname);
        this.warning_birthdate = (TextView) view.findViewById(R.id.warning_text_birthdate);
        this.warning_iin = (TextView) view.findViewById(R.id.warning_text_iin);
        this.mViewSwitcherType = (ViewSwitcher) view.findViewById(R.id.viewSwitcherType);
        this.mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_choose);
        this.mFindPerson = (ButtonWithLoader) view.findViewById(R.id.find_person_btn);
        this.mFindButton = (ButtonWithLoader) view.findViewById(R.id.find_queue_button);
        this.mLastNameEdit = (EditText) view.findViewById(R.id.lastname_edittext);
        this.mFirstNameEdit = (EditText) view.findViewById(R.id.firstname_edittext);
        this.mMiddleNameEdit = (EditText) view.findViewById(R.id.middle_edittext);
        this.mIIN = (EditText) view.findViewById(R.id.iin_number_edittext);
        this.mUnknownIIN = (CheckBox) view.findViewById(R.id.unknown_iin_btn);
        this.mLastNameEdit.setText("");
        this.mFirstNameEdit.setText("");
        // A logged-in user's own IIN is prefilled; guests start with an empty IIN field.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            this.mIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        }
        this.mDatePicker = (MGOVPicker) view.findViewById(R.id.datePicker);
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based) and DAY_OF_MONTH; DatePicker
        // also takes a zero-based month, so cmonth is Calendar's month as is.
        int cyear = calendar.get(1);
        int cmonth = calendar.get(2);
        int cday = calendar.get(5);
        // The birth-date DatePicker is created in code, starts at today's date and reports every
        // change to onDateChanged, which keeps the date label in sync while the dialog is open.
        this.mBirthDatePicker = new DatePicker(getActivity());
        this.mBirthDatePicker.setId(0);
        this.mBirthDatePicker.init(cyear, cmonth, cday, this);
        this.mBirthDatePicker.setCalendarViewShown(false);
        this.mBirthDatePicker.setDescendantFocusability(393216);
        this.mBirthDateDialog = new CustomDialog(getActivity(), 2, this.mBirthDatePicker);
        this.mDatePicker.bindDialog(this.mBirthDateDialog);
        // Closing the date dialog writes the picker's date to the label without zero padding, so 5
        // March 1990 (month index 2) becomes "5-3-1990"; onClick's dd-MM-yyyy parse still accepts
        // this form.
        this.mBirthDateDialog.setOnCloseListener(new OnCloseClickListener() {
            public void onClick(CustomDialog dialog) {
                RequestFragment.this.mDatePicker.setText(RequestFragment.this.mBirthDatePicker.getDayOfMonth() + "-" + (RequestFragment.this.mBirthDatePicker.getMonth() + 1) + "-" + RequestFragment.this.mBirthDatePicker.getYear());
                RequestFragment.this.warning_birthdate.setVisibility(8);
                dialog.dismiss();
            }
        });
        this.mUnknownIIN.setOnCheckedChangeListener(this);
        this.mFindButton.setOnClickListener(this);
        this.mFindPerson.setOnClickListener(this);
        this.mRegionPicker.bindDialog(this.mRegionDialog);
        // Applies the checkbox's initial state, since onCheckedChanged only fires on later
        // changes.
        updateLayout(this.mUnknownIIN.isChecked());
        // One TextWatcher (this fragment) serves all four fields; afterTextChanged works out which
        // field changed.
        this.mIIN.addTextChangedListener(this);
        this.mDatePicker.addTextChangedListener(this);
        this.mLastNameEdit.addTextChangedListener(this);
        this.mFirstNameEdit.addTextChangedListener(this);
        GetProvinces();
        return view;
    }

    /**
     * Turns on the region dialog's loader and disables the picker until ProvincesListener or
     * ProvincesErrorListener answers.
     */
    private void GetProvinces() {
        this.mRegionDialog.getCloseButton().toggleLoader(true);
        this.mRegionPicker.setEnabled(false);
        DictionaryData.getProvinces(getActivity(), getServicePrefix(), "HIERARCHICAL_PROVINCE", new ProvincesListener(), new ProvincesErrorListener());
    }

    /**
     * First step of a queue lookup by IIN: fetches the person's details and passes name, birth
     * date and IIN to the seven-argument overload. If the fragment is detached on success only the
     * loader is stopped. On error the loader is stopped before the activity check, and a 404 shows
     * the not-found message while other errors go to handleHttpError.
     */
    private void startRequestForQueuePosition(String iin, Name n, ButtonWithLoader b) {
        UserData.getPersons(getActivity(), getServicePrefix(), iin, new Listener<PersonShort>() {
            public void onResponse(PersonShort person) {
                if (RequestFragment.this.getActivity() != null) {
                    long personDateOfBirthStr = person.dateOfBirth;
                    String personFirstNameStr = person.name.firstName;
                    String personIINStr = person.iin;
                    RequestFragment.this.startRequestForQueuePosition(personFirstNameStr, person.name.middleName, person.name.lastName, personDateOfBirthStr, personIINStr, n, b);
                } else {
                    b.toggleLoader(false);
                }
            }
        }, new ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                b.toggleLoader(false);
                if (RequestFragment.this.getActivity() != null) {
                    if (error.networkResponse == null || error.networkResponse.statusCode != 404) {
                        GlobalUtils.handleHttpError(RequestFragment.this.getActivity(), error, RequestFragment.this.errorDialogCloseListener);
                    } else {
                        GlobalUtils.showErrorDialog(RequestFragment.this.getString(R.string.queue_position_not_found), RequestFragment.this.getActivity());
                    }
                    RequestFragment.this.setQueueFormEnable(true);
                }
            }
        });
    }

    /**
     * Second step: sends the person's details with the currently selected region code, so
     * mSelectedRegionId is read when this runs, not when the search began.
     */
    private void startRequestForQueuePosition(String personFirstNameStr, String personMiddleNameStr, String personLastNameStr, long personDateOfBirthStr, String personIINStr, Name n, ButtonWithLoader b) {
        UserData.requestQueuePosition(getActivity(), personFirstNameStr, personMiddleNameStr, personLastNameStr, personDateOfBirthStr, this.mSelectedRegionId, personIINStr, new QueuePositionListener(personIINStr, n, b), new QueuePositionErrorListener(b));
    }

    /**
     * Hides the soft keyboard before any branch so dialogs and results are not covered by it.
     */
    public void onClick(View v) {
        ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
        Date date;
        switch (v.getId()) {
            case R.id.find_person_btn:
                // All four name-search fields are checked, and a warning is shown for each empty
                // one before returning, so the user sees every missing field at once.
                if (this.mRegionPicker.getText().toString().isEmpty() || this.mLastNameEdit.getText().toString().isEmpty() || this.mFirstNameEdit.getText().toString().isEmpty() || this.mDatePicker.getText().toString().isEmpty()) {
                    if (this.mRegionPicker.getText().toString().isEmpty()) {
                        this.warning_region.setVisibility(0);
                    }
                    if (this.mLastNameEdit.getText().toString().isEmpty()) {
                        this.warning_lastname.setVisibility(0);
                    }
                    if (this.mFirstNameEdit.getText().toString().isEmpty()) {
                        this.warning_firstname.setVisibility(0);
                    }
                    if (this.mDatePicker.getText().toString().isEmpty()) {
                        this.warning_birthdate.setVisibility(0);
                        return;
                    }
                    return;
                }
                date = null;
                Calendar c = Calendar.getInstance();
                // The label is parsed only to check that it holds a valid date; the birth date
                // actually sent is rebuilt from mBirthDatePicker's fields below, not from the
                // parsed Date.
                SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    date = s.parse(this.mDatePicker.getText().toString().trim());
                } catch (ParseException e) {
                    date = null;
                    e.printStackTrace();
                }
                if (date == null) {
                    return;
                }
                // Birth date is sent as 18:00 GMT of the chosen day
                c.set(this.mBirthDatePicker.getYear(), this.mBirthDatePicker.getMonth(), this.mBirthDatePicker.getDayOfMonth(), 18, 0, 0);
                c.setTimeZone(TimeZone.getTimeZone("GMT"));
                long personDOB = c.getTimeInMillis();
                setQueueFormEnable(false);
                ButtonWithLoader b = (ButtonWithLoader) v;
                b.toggleLoader(true);
                // The middle name is sent even when empty; the request's success goes to
                // PersonsListener, which either reports no match or chains into the IIN lookup.
                UserData.requestPersonIIN(getActivity(), getServicePrefix(), this.mFirstNameEdit.getText().toString(), this.mMiddleNameEdit.getText().toString(), this.mLastNameEdit.getText().toString(), personDOB, new PersonsListener(b), new ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        if (RequestFragment.this.getActivity() != null) {
                            // Same split as elsewhere: a 404 gets the not-found message, any other
                            // error the activity-ending error dialog. Both restore the loader and
                            // inputs only while attached.
                            if (error.networkResponse == null || error.networkResponse.statusCode != 404) {
                                GlobalUtils.handleHttpError(RequestFragment.this.getActivity(), error, RequestFragment.this.errorDialogCloseListener);
                            } else {
                                GlobalUtils.showErrorDialog(RequestFragment.this.getString(R.string.queue_position_not_found), RequestFragment.this.getActivity());
                            }
                            b.toggleLoader(false);
                            RequestFragment.this.setQueueFormEnable(true);
                        }
                    }
                });
                return;
            case R.id.find_queue_button:
                // The inputs are disabled before validation, so a failed check must enable them
                // again before returning.
                setQueueFormEnable(false);
                if (this.mRegionPicker.getText().toString().isEmpty() || this.mIIN.getText().toString().isEmpty()) {
                    if (this.mRegionPicker.getText().toString().isEmpty()) {
                        this.warning_region.setVisibility(0);
                    }
                    if (this.mIIN.getText().toString().isEmpty()) {
                        this.warning_iin.setVisibility(0);
                    }
                    setQueueFormEnable(true);
                    return;
                }
                ButtonWithLoader b2 = (ButtonWithLoader) v;
                b2.toggleLoader(true);
                // Name is null here because the user typed the IIN rather than choosing a search
                // result; the IIN is trimmed but its length is not checked.
                startRequestForQueuePosition(this.mIIN.getText().toString().trim(), null, b2);
                return;
            default:
                return;
        }
    }

    /**
     * Removes the shared TextWatcher from all four fields and cancels this service's tagged
     * requests so no callback tries to update views from a destroyed layout.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.mIIN.removeTextChangedListener(this);
        this.mDatePicker.removeTextChangedListener(this);
        this.mLastNameEdit.removeTextChangedListener(this);
        this.mFirstNameEdit.removeTextChangedListener(this);
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    /**
     * The prefix doubles as the request-queue tag used by cancelAll and as the service id passed
     * to the request helpers.
     */
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_01.get();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Identifies the changed field by comparing its Editable's hash code with each field's current
     * text. A non-empty IIN, last name or first name resets that field's warning, while the date
     * label is handled by onDateChanged and the date dialog's close handler instead.
     */
    public void afterTextChanged(Editable s) {
        if (s.hashCode() == this.mIIN.getText().hashCode() && !this.mIIN.getText().toString().isEmpty()) {
            this.warning_iin.setVisibility(8);
        } else if (s.hashCode() == this.mLastNameEdit.getText().hashCode() && !this.mLastNameEdit.getText().toString().isEmpty()) {
            this.warning_lastname.setVisibility(8);
        } else if (s.hashCode() == this.mFirstNameEdit.getText().hashCode() && !this.mFirstNameEdit.getText().toString().isEmpty()) {
            this.warning_firstname.setVisibility(8);
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateLayout(isChecked);
    }

    /**
     * Checked (IIN unknown) shows the ViewSwitcher's first child, the name and birth-date search;
     * unchecked shows the second, the IIN entry.
     */
    private void updateLayout(boolean isChecked) {
        int i;
        ViewSwitcher viewSwitcher = this.mViewSwitcherType;
        if (isChecked) {
            i = 0;
        } else {
            i = 1;
        }
        viewSwitcher.setDisplayedChild(i);
    }

    private void validateForm() {
        this.mFindPerson.setEnabled(this.mUnknownIIN.isChecked() && !this.mLastNameEdit.getText().toString().trim().equals("") && !this.mFirstNameEdit.getText().toString().trim().equals("") && !this.mDatePicker.getText().toString().trim().equals(""));
        this.mFindButton.setEnabled(!this.mUnknownIIN.isChecked() && this.mIIN.getText().toString().trim().length() == 12 && !this.mSelectedRegionId.equals(""));
    }

    /**
     * Toggles every input and the checkbox together; the two search buttons are not touched here,
     * since their state during a request is handled by toggleLoader.
     */
    private void setQueueFormEnable(boolean enable) {
        this.mUnknownIIN.setEnabled(enable);
        this.mIIN.setEnabled(enable);
        this.mRegionPicker.setEnabled(enable);
        this.mLastNameEdit.setEnabled(enable);
        this.mFirstNameEdit.setEnabled(enable);
        this.mMiddleNameEdit.setEnabled(enable);
        this.mDatePicker.setEnabled(enable);
    }

    /**
     * Formats the picked date through SimpleDateFormat, so 5 March 1990 arrives as "5-3-1990" and
     * is written to the label as "05-03-1990". A parse failure is only logged and leaves the label
     * as it was.
     */
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        String strDate = day + "-" + (month + 1) + "-" + year;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(strDate));
            strDate = format.format(calendar.getTime());
            this.mDatePicker.setText(strDate);
            this.warning_birthdate.setVisibility(8);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
