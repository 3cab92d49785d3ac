/*
 * Fragment for the P6_01 service request form: it collects an IIN and, when the period checkbox is
 * ticked, a from/to date range. onCreateView builds two date pickers inside dialogs. Picker
 * callbacks store the chosen dates in mFromDate/mToDate, and closing a dialog copies that string
 * onto its picker button. Every input change runs validateForm, which enables or disables the
 * sign/search button. Each signing path (EDS, MSign, OTP) gets its payload from getJSONPost, which
 * reads the dates back from the button text. onStop cancels pending requests tagged with the
 * service prefix.
 */
package kz.fentabex.egov.mgov.fragment.p601;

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
import java.util.Date;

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

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener, ButtonSignService.ButtonSignServiceInterface, StateChangeListener {
    private EditText mIinEditText;

    private MGOVPicker mFromDateButton;
    private DatePicker mFromDateDatePicker;
    private String mFromDate;
    private CustomDialog mFromDateDialog;

    private MGOVPicker mToDateButton;
    private DatePicker mToDateDatePicker;
    private String mToDate;
    private CustomDialog mToDateDialog;

    private ButtonSignService mSearchButton;
    private LinearLayout linearLayoutByPeriod;
    private CheckBox checkBoxByPeriod;

    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_p6_01, container, false);

        linearLayoutByPeriod = (LinearLayout) view.findViewById(R.id.linearLayoutByPeriod);

        checkBoxByPeriod = (CheckBox) view.findViewById(R.id.checkBoxByPeriod);
        checkBoxByPeriod.setOnCheckedChangeListener(this);

        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        final int year = Calendar.getInstance().get(Calendar.YEAR);

        // Defaults are yesterday's and today's day numbers with a one-based month and no zero
        // padding, so day 7 of month 3 gives "6-3-" plus the year. These strings appear on the
        // buttons only once a dialog is closed.
        mFromDate = (day - 1) + "-" + month + "-" + year;
        mToDate = day + "-" + month + "-" + year;

        // The "from" picker is told apart from the "to" picker by id 0
        mFromDateDatePicker = new DatePicker(getActivity());
        mFromDateDatePicker.setId(0);
        // DatePicker.init takes the zero-based Calendar month, unlike the one-based month used in
        // the strings above. Passing this routes every change to onDateChanged.
        mFromDateDatePicker.init(year, Calendar.getInstance().get(Calendar.MONTH), day, this);
        mFromDateDatePicker.setCalendarViewShown(false);
        // Blocking descendant focus keeps the picker's inner text fields from taking focus.
        mFromDateDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // This picker keeps the default view id rather than 0, so onDateChanged treats it as the
        // "to" picker.
        mToDateDatePicker = new DatePicker(getActivity());
        mToDateDatePicker.init(year, Calendar.getInstance().get(Calendar.MONTH), day, this);
        mToDateDatePicker.setCalendarViewShown(false);
        mToDateDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mFromDateDialog = new CustomDialog(getActivity(), 2, mFromDateDatePicker);
        // Confirming a "from" date is what unlocks the "to" button, which starts disabled.
        mFromDateDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);

                validateForm();
                mToDateDialog.dismiss();
            }
        });

        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);

        // The listener is added only after the IIN is prefilled. If it were added first, setText
        // would run validateForm before the picker and search buttons are assigned.
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));

        mIinEditText.addTextChangedListener(this);

        mFromDateButton = (MGOVPicker) view.findViewById(R.id.choose_from_date);
        mFromDateButton.bindDialog(mFromDateDialog);

        mToDateButton = (MGOVPicker) view.findViewById(R.id.choose_to_date);
        mToDateButton.bindDialog(mToDateDialog);
        mToDateButton.setEnabled(false);


        mSearchButton = (ButtonSignService) view.findViewById(R.id.search_button);
        mSearchButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        // Sets the initial button state from the starting checkbox and the empty date texts.
        validateForm();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels queued requests tagged with this service's prefix, so none stay pending after
        // the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    /**
     * The button is disabled only when the period checkbox is ticked and either date button's text
     * is blank. With the box unticked it is always enabled. The IIN text is not checked here.
     */
    private void validateForm() {
        if (
                checkBoxByPeriod.isChecked()
                && (
                    mFromDateButton.getText().toString().trim().equals("")
                    || mToDateButton.getText().toString().trim().equals("")
                )
            )
            mSearchButton.setEnabled(false);
        else
            mSearchButton.setEnabled(true);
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
        validateForm();
    }

    /**
     * result is set only after every put and parse succeeds, so a JSONException or ParseException
     * makes this return null. Period dates are parsed from the button text as dd-MM-yyyy in the
     * default time zone and sent as epoch milliseconds. Without a period, both dates are the
     * current time.
     */
    private JSONObject getJSONPost() {
        JSONObject jsonPost = new JSONObject();
        JSONObject result = null;
        try {
            jsonPost.put("declarantUin", mIinEditText.getText().toString().trim());
            jsonPost.put("selectedPeriod", checkBoxByPeriod.isChecked());

            if (checkBoxByPeriod.isChecked()) {
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                jsonPost.put("startDate", format.parse(mFromDateButton.getText().toString().trim()).getTime());
                jsonPost.put("endDate", format.parse(mToDateButton.getText().toString().trim()).getTime());
            } else {
                jsonPost.put("startDate", new Date().getTime());
                jsonPost.put("endDate", new Date().getTime());
            }
            result = jsonPost;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // The round trip through parse and format zero-pads the date: dayOfMonth 5, monthOfYear 2
        // gives "5-3-Y", stored as "05-03-Y". If parsing fails, the unpadded string is kept.
        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(format.parse(date));
            date = format.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (datePicker.getId() == 0) {
            mFromDate = date;

        } else {
            mToDate = date;
        }
    }

    /**
     * Hides the soft keyboard for whichever window the given view belongs to.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The host activity must be a BaseServiceActivity, because the cast below would fail
     * otherwise.
     */
    @Override
    public void onStart() {
        super.onStart();

        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P6_01.get();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id check confines the handling to the period checkbox. Hiding the layout with GONE
        // also removes the space it takes.
        if (buttonView.getId() == R.id.checkBoxByPeriod) {
            linearLayoutByPeriod.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            validateForm();
        }
    }

    /**
     * The EDS, MSign and OTP paths all send the identical payload, including null if building it
     * failed.
     */
    @Override
    public JSONObject getParamsForEDS() {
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

    /**
     * Trimmed the same way as the declarantUin value in the payload.
     */
    @Override
    public String getIIN() {
        return mIinEditText.getText().toString().trim();
    }

}
