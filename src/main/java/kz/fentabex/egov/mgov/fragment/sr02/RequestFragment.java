/*
 * Looks up a child's queue position for the SR_02 service in one of two modes, chosen by a
 * checkbox: by the child's IIN plus a region, or by first name, last name and birth date. Either
 * search runs as a chain of Volley calls. A person lookup through UserData comes first, and its
 * result is then passed to startRequestForQueuePosition. A non-empty answer replaces the container
 * with a ResultFragment. The region list is loaded into a dialog in onViewCreated, and the chosen
 * province code is kept in mSelectedRegionId for the queue request. Pending requests are cancelled
 * by the service prefix on destroy and on most errors.
 */
package kz.fentabex.egov.mgov.fragment.sr02;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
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
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.Name;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.QueuePositionSR02;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * Acts as its own click, checkbox and date-change listener, so one instance handles both search
 * buttons, the mode switch and the birth-date wheel.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, CheckBox.OnCheckedChangeListener, DatePicker.OnDateChangedListener {

    private CheckBox mCheckBoxOption;
    private TextView mDateWarningTextView;
    private TextView mFirstNameWarningTextView;
    private TextView mLastNameWarningTextView;
    private TextView mChildIinWarningTextView;
    private TextView mRegionWarningTextView;
    private EditText mChildIINInput;
    private EditText mFirstName;
    private EditText mMiddleName;
    private EditText mLastName;
    private MGOVPicker mDatePicker;
    /**
     * Built in code rather than inflated, and shown inside mBirthDateDialog. Its year, month and
     * day are the date sent by the name search, while mDatePicker only displays them as text.
     */
    private DatePicker mBirthDatePicker;
    private ButtonWithLoader mFindChild;
    private ButtonWithLoader mFindQueue;
    private ViewSwitcher mSwitchOption;
    /**
     * Province code chosen in the region dialog; it stays null until the user picks an item, and
     * isFormValid rejects the IIN search while it is null or empty.
     */
    private String mSelectedRegionId;
    private long mChildBirth;

    private MGOVPicker mRegionPicker;
    private CustomDialog mRegionDialog;
    private CustomDialog mBirthDateDialog;

    /**
     * Shared calendar, reused by getQueueByName to turn the picker's date into milliseconds.
     */
    private Calendar calendar;

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the form, wires every input to warningWatcher, and builds both picker dialogs. It
     * must run before onViewCreated, which fills mRegionDialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ((BaseServiceActivity) getActivity())
                .showHeader(true);
        View rootView = inflater.inflate(R.layout.fragment_service_sr_02_request,
                container, false);

        mRegionDialog = new CustomDialog(getActivity(), 2);
        mRegionPicker = rootView.findViewById(R.id.region_choose);
        mSwitchOption = rootView.findViewById(R.id.viewSwitcherType);
        mCheckBoxOption = rootView.findViewById(R.id.unknown_iin_btn);
        mFindQueue = rootView.findViewById(R.id.find_queue_button);
        mFindChild = rootView.findViewById(R.id.find_person_btn);

        mCheckBoxOption.setOnCheckedChangeListener(this);

        mChildIINInput = rootView.findViewById(R.id.child_iin);
        mFirstName =  rootView.findViewById(R.id.firstname_edittext);
        mMiddleName =  rootView.findViewById(R.id.middle_edittext);
        mLastName =  rootView.findViewById(R.id.lastname_edittext);
        mDatePicker =  rootView.findViewById(R.id.datePicker);
        mRegionWarningTextView = rootView.findViewById(R.id.region_warning_text_view);
        mChildIinWarningTextView = rootView.findViewById(R.id.child_iin_warning_text_view);
        mLastNameWarningTextView = rootView.findViewById(R.id.lastname_warning_text_view);
        mFirstNameWarningTextView = rootView.findViewById(R.id.firstname_warning_text_view);
        mDateWarningTextView = rootView.findViewById(R.id.date_warning_text_view);

        mChildIINInput.addTextChangedListener(warningWatcher);
        mFirstName.addTextChangedListener(warningWatcher);
        mMiddleName.addTextChangedListener(warningWatcher);
        mLastName.addTextChangedListener(warningWatcher);
        mDatePicker.addTextChangedListener(warningWatcher);

        mFindChild.setOnClickListener(this);
        mFindQueue.setOnClickListener(this);

        mRegionPicker.bindDialog(mRegionDialog);
        // Syncs the ViewSwitcher with the checkbox's starting state; setOnCheckedChangeListener
        // only reacts to later changes.
        updateLayout(mCheckBoxOption.isChecked());

        mRegionPicker.addTextChangedListener(warningWatcher);

        mSelectedRegionId = null;
        mChildBirth = 0;

        calendar = Calendar.getInstance();
        mBirthDatePicker = new DatePicker(getActivity());
        //noinspection WrongConstant
        mBirthDatePicker.setId(Menu.NONE);
        // Starts the wheel on today's date and registers this fragment, so every wheel change
        // reaches onDateChanged and rewrites mDatePicker's text.
        mBirthDatePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        mBirthDatePicker.setCalendarViewShown(false);
        // Blocks focus on the picker's children so the keyboard does not open on the wheel's text
        // fields.
        mBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mBirthDateDialog = new CustomDialog(getActivity(), 2, mBirthDatePicker);

        mDatePicker.bindDialog(mBirthDateDialog);
        mBirthDateDialog.setOnCloseListener(
                new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        // Writes the date unpadded as day-month-year with the month made 1-based.
                        // For example, 5 March 2010 (getMonth() == 2) becomes "5-3-2010", which
                        // replaces the zero-padded text onDateChanged may have set.
                        mDatePicker.setText(mBirthDatePicker.getDayOfMonth() + "-" + (mBirthDatePicker.getMonth() + 1) + "-" + mBirthDatePicker.getYear());
                        dialog.dismiss();
                    }
                }
        );

        // Only a signed-in user gets the IIN field prefilled from stored preferences; guests start
        // with an empty field.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity()))
            mChildIINInput.setText(SharedPreferencesUtils.getIin(getActivity()));

        return rootView;
    }

    /**
     * Requests the province dictionary once the view exists. The region dialog's close button
     * shows a loader until the request succeeds or fails.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRegionDialog.getCloseButton().toggleLoader(true);
        DictionaryData.getProvinces(getActivity(), getServicePrefix(), "HIERARCHICAL_PROVINCE", new Response.Listener<Province[]>() {
            @Override
            public void onResponse(final Province[] response) {

                mRegionDialog.getCloseButton().toggleLoader(false);
                mRegionDialog.setItems(response, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Province item = (Province) parent.getItemAtPosition(position);
                        // The id is stored before setText, because setText fires warningWatcher,
                        // which hides the region warning only once mSelectedRegionId is non-empty.
                        mSelectedRegionId = item.code;
                        mRegionPicker.setText(item.toString());
                        mRegionDialog.dismiss();
                    }
                });
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRegionDialog.getCloseButton().toggleLoader(false);
                // On failure, the shared errorDialogCloseListener finishes the activity when its
                // dialog is closed, so the screen is left rather than shown without regions.
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Volley's cancelAll(tag) drops queued requests whose tag equals the service prefix, so
        // callbacks stop reaching a fragment that is gone.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either search starts, so the loader and any error dialog
        // are not covered.
        hideKeyboard(v);
        switch (v.getId()) {
            case R.id.find_person_btn:
                getQueueByName();
                break;
            case R.id.find_queue_button:
                getQueue();
                break;
        }
    }

    private void SetThingsForOpenPart(View view) {
        mChildIINInput.setVisibility(View.GONE);
        mCheckBoxOption.setVisibility(View.GONE);
        view.findViewById(R.id.TextView02).setVisibility(View.GONE);
        mSwitchOption.setDisplayedChild(1);
    }

    /**
     * Name-mode search. It first resolves a person from the names and birth date, then asks for
     * the queue position with that person's data.
     */
    private void getQueueByName() {
        if (!isFormValid())
            return;

        // Sets the wheel's year, month and day with hours, minutes and seconds zeroed. GMT is set
        // as the zone before the millisecond value is read.
        calendar.set(mBirthDatePicker.getYear(),
                mBirthDatePicker.getMonth(),
                mBirthDatePicker.getDayOfMonth(), 0, 0, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        final long birthDate = calendar.getTimeInMillis();

        setSearchChildFormEnable(false);

        // Names are upper-cased before sending, so "anna" and "Anna" produce the same request.
        UserData.requestPersonIIN(getActivity(), getServicePrefix(),
                mFirstName.getText().toString().toUpperCase(),
                mMiddleName.getText().toString().toUpperCase(),
                mLastName.getText().toString().toUpperCase(),
                birthDate,
                new Response.Listener<ArrayList<PersonShort>>() {
                    @Override
                    public void onResponse(ArrayList<PersonShort> response) {
                        // A null or empty list counts as not found. Otherwise only the first match
                        // is used, and its Name object is passed along so ResultFragment can
                        // receive it.
                        if (response != null && response.size() > 0) {
                            PersonShort ps = response.get(0);
                            startRequestForQueuePosition(ps.name.firstName, ps.name.lastName, mSelectedRegionId, ps.dateOfBirth, ps.name);
                        } else {
                            GlobalUtils.showErrorDialog(
                                    RequestFragment.this.getString(R.string.queue_position_not_found),
                                    getActivity());
                            // The form is re-enabled here because no queue request follows to do
                            // it.
                            setSearchChildFormEnable(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cancels the remaining prefixed requests, re-enables the name form, then
                        // shows the error, whose close finishes the activity.
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                        setSearchChildFormEnable(true);
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                });
    }

    /**
     * IIN-mode search. The IIN is trimmed, so surrounding spaces are not sent to the person
     * lookup.
     */
    private void getQueue() {
        if (!isFormValid())
            return;

        setSearchQueueFormEnable(false);

        UserData.getPersons(getActivity(),
                getServicePrefix(),
                mChildIINInput.getText().toString().trim(),
                new Response.Listener<PersonShort>() {
                    @Override
                    public void onResponse(PersonShort response) {
                        // Passes null for the name, so the result screen gets no Name object in
                        // this mode.
                        startRequestForQueuePosition(response.name.firstName, response.name.lastName, mSelectedRegionId, response.dateOfBirth, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        RequestManager.getInstance(getActivity()).getRequestQueue()
                                .cancelAll(getServicePrefix());
                        setSearchQueueFormEnable(true);
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                });
    }

    /**
     * Second step shared by both modes. The birth date goes out as a decimal string of
     * milliseconds; for example, 1262304000000L becomes "1262304000000".
     */
    private void startRequestForQueuePosition(String firstname, String lastname, String region, long childBirthDate, final Name name) {
        UserData.requestQueuePositionSR02(getActivity(),
                firstname,
                lastname,
                Long.toString(childBirthDate),
                region,
                new Response.Listener<QueuePositionSR02>() {
                    @Override
                    public void onResponse(QueuePositionSR02 response) {

                        // Both form toggles disable the checkbox while a request runs, so its
                        // state here still matches the mode that started the search, and the
                        // matching form is re-enabled.
                        if (mCheckBoxOption.isChecked())
                            setSearchChildFormEnable(true);
                        else
                            setSearchQueueFormEnable(true);

                        // Only the first entry of positionList is shown. Its queuePosition is
                        // narrowed to int, and its toString() is passed as the second text.
                        if (response.positionList != null && response.positionList.length != 0) {

                            ResultFragment resultFragment = ResultFragment
                                    .newInstance(mChildIINInput.getText().toString(),
                                            (int) response.positionList[0].queuePosition,
                                            response.positionList[0].toString(),
                                            response.positionList[0].ageGroup,
                                            getServicePrefix(),
                                            response.requestNumber,
                                            name);

                            // Replaces the container and adds to the back stack, so Back returns
                            // to this form with its inputs kept.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.container, resultFragment).commit();
                        }
                        else
                            GlobalUtils.showErrorDialog(RequestFragment.this.getString(R.string.queue_position_not_found),
                                    getActivity());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A 404 is treated as "no queue position": it re-enables the form and
                        // shows a message without cancelling requests or finishing the activity.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            if (mCheckBoxOption.isChecked())
                                setSearchChildFormEnable(true);
                            else
                                setSearchQueueFormEnable(true);
                            GlobalUtils.showErrorDialog(RequestFragment.this.getString(R.string.queue_position_not_found),
                                    getActivity());
                            return;
                        }

                        // Any other failure cancels the remaining prefixed requests before the
                        // generic handler, whose dialog close ends the activity.
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());

                        if (mCheckBoxOption.isChecked())
                            setSearchChildFormEnable(true);
                        else
                            setSearchQueueFormEnable(true);

                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                });
    }

    /**
     * Child 1 of the switcher holds the name and birth-date form; child 0 holds the IIN form.
     */
    private void updateLayout(boolean checked) {
        mSwitchOption.setDisplayedChild(checked ? 1 : 0);
    }

    /**
     * Shared by all HTTP error paths: closing the dialog also finishes the hosting activity, not
     * just the dialog.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    /**
     * Checks every required field of the active mode instead of stopping at the first failure, so
     * all missing fields show their warnings at once. The middle name is never required.
     */
    private boolean isFormValid() {
        boolean valid = true;
        if (mCheckBoxOption.isChecked()) {

            if (mFirstName.getText().toString().isEmpty()) {
                mFirstNameWarningTextView.setVisibility(View.VISIBLE);
                valid = false;
            }

            if (mLastName.getText().toString().isEmpty()) {
                mLastNameWarningTextView.setVisibility(View.VISIBLE);
                valid = false;
            }

            if (mDatePicker.getText().toString().isEmpty()) {
                mDateWarningTextView.setVisibility(View.VISIBLE);
                valid = false;
            }

        } else {
            // IIN mode only checks that the field is non-empty; its length and digits are not
            // checked here.
            if (mChildIINInput.getText().toString().isEmpty()) {
                mChildIinWarningTextView.setVisibility(View.VISIBLE);
                valid = false;
            }

            if (mSelectedRegionId == null || mSelectedRegionId.isEmpty()) {
                valid = false;
                mRegionWarningTextView.setVisibility(View.VISIBLE);
            }
        }

        return valid;
    }

    /**
     * Locks or unlocks the name form and turns on the name button's loader while locked. Passing
     * false means a request is in flight.
     */
    private void setSearchChildFormEnable(boolean enabled) {
        mFindChild.toggleLoader(!enabled);

        mChildIINInput.setEnabled(enabled);
        mRegionPicker.setEnabled(enabled);
        mCheckBoxOption.setEnabled(enabled);
        mDatePicker.setEnabled(enabled);
        mLastName.setEnabled(enabled);
        mFirstName.setEnabled(enabled);
        mMiddleName.setEnabled(enabled);
    }

    /**
     * Same as setSearchChildFormEnable for the IIN form, touching only the IIN, region and
     * checkbox controls.
     */
    private void setSearchQueueFormEnable(boolean enabled) {
        mFindQueue.toggleLoader(!enabled);

        mChildIINInput.setEnabled(enabled);
        mRegionPicker.setEnabled(enabled);
        mCheckBoxOption.setEnabled(enabled);
    }

    private void validadeForm() {
        mFindQueue.setEnabled(mChildIINInput.getText().length() == 12 && mSelectedRegionId != null);
        if (mFirstName.getText().length() > 0 && mLastName.getText().length() > 0 && mDatePicker.getText().length() > 0)
            mFindChild.setEnabled(true);
        else
            mFindChild.setEnabled(false);
    }

    /**
     * Attached to every input, so editing any one field re-checks all of them. It only hides
     * warnings once a field has a value; showing them is left to isFormValid.
     */
    TextWatcher warningWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!mChildIINInput.getText().toString().isEmpty())
                mChildIinWarningTextView.setVisibility(View.GONE);
            if (mSelectedRegionId != null && !mSelectedRegionId.isEmpty())
                mRegionWarningTextView.setVisibility(View.GONE);
            if (!mFirstName.getText().toString().isEmpty())
                mFirstNameWarningTextView.setVisibility(View.GONE);
            if (!mLastName.getText().toString().isEmpty())
                mLastNameWarningTextView.setVisibility(View.GONE);
            if (!mDatePicker.getText().toString().isEmpty())
                mDateWarningTextView.setVisibility(View.GONE);
        }
    };

    /**
     * Does nothing for a null view; otherwise it asks the input method manager to close the
     * keyboard for that view's window.
     */
    public void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Used as the request tag and service prefix for every call and cancellation in this fragment.
     */
    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_02.get();
    }

    /**
     * Checked means the name search: it shows the switcher's name child and hides and disables the
     * IIN field and its label. Unchecking restores them.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateLayout(isChecked);
        if (isChecked) {
            mChildIINInput.setVisibility(View.GONE);
            this.getView().findViewById(R.id.TextView02).setVisibility(View.GONE);
        } else {
            mChildIINInput.setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.TextView02).setVisibility(View.VISIBLE);
        }
        mChildIINInput.setEnabled(!isChecked);
    }

    public void loadChildInfo() {
        calendar.set(mBirthDatePicker.getYear(),
                mBirthDatePicker.getMonth(),
                mBirthDatePicker.getDayOfMonth());
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.getTimeInMillis();
    }

    /**
     * Normalizes the wheel date into zero-padded text. For example, day 5, monthOfYear 2 and year
     * 2010 build "5-3-2010", which is parsed with "dd-MM-yyyy" and formatted back as "05-03-2010".
     */
    @Override
    public void onDateChanged(DatePicker datePicker,
                              int year, int monthOfYear, int dayOfMonth) {
        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        Calendar c = Calendar.getInstance();
        try {
            Date d = sdf.parse(date);
            c.setTime(d);
            mDatePicker.setText(sdf.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
