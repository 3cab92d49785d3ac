/*
 * Builds the request form for the P80_01 service. It holds an editable, pre-filled IIN, a checkbox
 * that reveals a date-period section, and two MGOVPicker buttons that open dialogs wrapping
 * DatePickers. onDateChanged stores picker moves in mFromDate or mToDate, and closing a dialog
 * copies that string onto its button and calls validateForm. getJSONPost builds the signing
 * parameters from the button texts, so the dates sent are the ones shown on the buttons, not the
 * pickers' live values. onStop cancels queued requests tagged with the service prefix.
 */
package kz.fentabex.egov.mgov.fragment.s8001;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements
        TextWatcher,
        CompoundButton.OnCheckedChangeListener,
        DatePicker.OnDateChangedListener,
        ButtonSignService.ButtonSignServiceInterface,
        StateChangeListener {

    private static final String START_LIMIT = "01-01-1998 00:00:00";

    private EditText mIinEditText;

    private MGOVPicker mFromDateButton;
    /**
     * Holds a day-month-year string. onDateChanged writes it, and the from dialog's close listener
     * copies it onto mFromDateButton; mToDate works the same way for the to button.
     */
    private String mFromDate;
    private DatePicker mFromDateDatePicker;
    private CustomDialog mFromDateDialog;

    private MGOVPicker mToDateButton;
    private String mToDate;
    private DatePicker mToDateDatePicker;
    private CustomDialog mToDateDialog;

    private CheckBox checkBoxByPeriod;
    private LinearLayout linearLayoutByPeriod;

    private ButtonSignService mSearchButton;

    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_80_01_request, container, false);

        linearLayoutByPeriod = (LinearLayout) view.findViewById(R.id.linearLayoutByPeriod);

        checkBoxByPeriod = (CheckBox) view.findViewById(R.id.checkBoxByPeriod);
        checkBoxByPeriod.setOnCheckedChangeListener(this);

        // currentMonth is 1-based for the display strings. The pickers below take Calendar.MONTH
        // directly, because DatePicker months are 0-based.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // The defaults are the day before today and today, without zero padding. For example, day
        // 15 of month 3 gives "14-3-" and "15-3-" followed by the year. They reach the buttons
        // only when a dialog is closed.
        mFromDate = (currentDay - 1) + "-" + currentMonth + "-" + currentYear;
        mToDate = currentDay + "-" + currentMonth + "-" + currentYear;

        mFromDateDatePicker = new DatePicker(getActivity());
        // Id 0 is how onDateChanged recognises the from picker. The to picker keeps its default
        // id, so it takes the other branch.
        mFromDateDatePicker.setId(0);
        mFromDateDatePicker.init(currentYear, Calendar.getInstance().get(Calendar.MONTH), currentDay, this);
        mFromDateDatePicker.setCalendarViewShown(false);
        // Blocking descendant focus keeps the picker's inner text fields from taking focus, so
        // dates are chosen by scrolling rather than typing.
        mFromDateDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mToDateDatePicker = new DatePicker(getActivity());
        mToDateDatePicker.init(currentYear, Calendar.getInstance().get(Calendar.MONTH), currentDay, this);
        mToDateDatePicker.setCalendarViewShown(false);
        mToDateDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mFromDateDialog = new CustomDialog(getActivity(), 2, mFromDateDatePicker);
        mFromDateDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the from dialog shows the picked date, enables the to button (disabled
                // at creation), and revalidates with the new text.
                mFromDateButton.setText(mFromDate);

                mToDateButton.setEnabled(true);

                validateForm();

                mFromDateDialog.dismiss();
            }
        });

        mToDateDialog = new CustomDialog(getActivity(), 2, mToDateDatePicker);
        mToDateDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToDateButton.setText(mToDate);

                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                c.set(Calendar.YEAR, year + 1);


                validateForm();

                mToDateDialog.dismiss();
            }
        });

        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        // The field stays editable here, and the watcher is added once for the view's lifetime, so
        // every edit reruns validateForm through afterTextChanged.
        mIinEditText.addTextChangedListener(this);

        mFromDateButton = (MGOVPicker) view.findViewById(R.id.choose_from_date);
        mFromDateButton.bindDialog(mFromDateDialog);

        mToDateButton = (MGOVPicker) view.findViewById(R.id.choose_to_date);
        mToDateButton.bindDialog(mToDateDialog);
        // The to date cannot be chosen until the from dialog has been closed at least once.
        mToDateButton.setEnabled(false);

        mSearchButton = (ButtonSignService) view.findViewById(R.id.search_button);
        mSearchButton.setCallback(this, getServicePrefix(), getActionBarTitle());


        // Sets the search button's starting state from the checkbox and the button texts as they
        // are after inflation.
        validateForm();

        return view;
    }

    private long getDateAsLong(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.getDefault());
        try {
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels requests in the queue tagged with this service prefix once the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    /**
     * With the period unchecked, search is always enabled. With it checked, both date buttons need
     * non-blank text. The IIN text is never inspected, even though edits to it call this method.
     */
    private void validateForm() {
        if (checkBoxByPeriod.isChecked()) {
            if (mFromDateButton.getText().toString().trim().equals("") ||
                    mToDateButton.getText().toString().trim().equals("")) {
                mSearchButton.setEnabled(false);
            } else {
                mSearchButton.setEnabled(true);
            }
        } else {
            mSearchButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        validateForm();
    }

    @Override
    public void onStateChange() {
        // Outside state changes reported through StateChangeListener also recompute the search
        // button state.
        validateForm();
    }

    private JSONObject getJSONPost() {
        JSONObject params = new JSONObject();
        try {
            // The IIN is sent trimmed, and selectedPeriod carries the checkbox state as a boolean.
            // Without a period, neither date key is added.
            params.put("declarantUin", mIinEditText.getText().toString().trim());
            params.put("selectedPeriod", checkBoxByPeriod.isChecked());
            if (checkBoxByPeriod.isChecked()) {
                // Button texts are parsed as day-month-year in the default time zone and sent as
                // epoch milliseconds. If either text fails to parse, the method returns null
                // rather than a partial object.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                params.put("startDate", sdf.parse(mFromDateButton.getText().toString().trim()).getTime());
                params.put("endDate", sdf.parse(mToDateButton.getText().toString().trim()).getTime());
            }
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is 0-based, hence the +1. Parsing and re-formatting pads the parts:
        // dayOfMonth 5 with monthOfYear 2 builds "5-3-" plus the year, which becomes "05-03-" plus
        // the year.
        String fDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(fDate));
            fDate = format.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only the "from" picker has id 0; any other picker is the "to" picker
        if (view.getId() == 0) {
            mFromDate = fDate;
        } else mToDate = fDate;
    }

    /**
     * Asks InputMethodManager to close the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the header through the host activity, which must be a BaseServiceActivity or the cast
     * throws ClassCastException.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity)getActivity()).showHeader(true);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P80_01.get();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the period checkbox is handled. Toggling it shows or hides the date section, then
        // revalidates, since checking it makes both dates required.
        switch (buttonView.getId()) {
            case R.id.checkBoxByPeriod:
                linearLayoutByPeriod.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
                validateForm();
                break;
        }
    }

    @Override
    public JSONObject getParamsForEDS() {
        // All three signing paths send the same getJSONPost result, which is null when a date text
        // fails to parse.
        return getJSONPost();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getJSONPost();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getJSONPost();
    }

    @Override
    public String getIIN() {
        // Trimmed, matching the declarantUin value sent in getJSONPost.
        return mIinEditText.getText().toString().trim();
    }
}
