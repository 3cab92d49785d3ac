/*
 * Offers the P6_61 service as a screen with an IIN field prefilled from storage, a category chosen
 * from a string array, and a date chosen in a dialog that wraps a DatePicker. The picker's change
 * callback keeps birthdate current, and closing the dialog copies that value into the date field.
 * isFormValid enables sending only when both the date and category fields have text. sendRequest
 * turns the date into epoch milliseconds and calls DictionaryData.getP661Response. On a usable
 * reply, the request layout gives way to the result layout; the new-request button switches back
 * and clears both pickers.
 */
package kz.fentabex.egov.mgov.fragment.p661;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.model.p661.P661Response;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements DatePicker.OnDateChangedListener {

    // Components
    private MGOVPicker mDateButton, mCategoryPicker;
    /**
     * birthdate holds the chosen date as text and starts as today; mCategory holds the chosen
     * category's 1-based number as a string and stays null until a category is picked.
     */
    private String birthdate, mCategory;
    private CustomDialog mDateDialog;
    private CustomDialog mCategoryDialog;
    private ButtonWithLoader mSendButton;
    private EditText mIinEditText;
    private LinearLayout mRequestLayout, mResultLayout;
    private ButtonWithLoader mNewRequestButton;
    private DatePicker mDatePicker;
    private TextView mResultTextView;

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mCategoryDialog = new CustomDialog(getActivity(), 2);
        mDateDialog = new CustomDialog(getActivity(), 2);
        View view = inflater.inflate(R.layout.fragment_service_6_61_request, container, false);

        mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
        mResultLayout = (LinearLayout) view.findViewById(R.id.result_layout);
        mResultTextView = (TextView) view.findViewById(R.id.result_textView);
        mNewRequestButton = (ButtonWithLoader) view.findViewById(R.id.new_request_button);

        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);

        mCategoryPicker = (MGOVPicker) view.findViewById(R.id.category_picker);
        mDateButton = (MGOVPicker) view.findViewById(R.id.date_picker);

        mSendButton = (ButtonWithLoader) view.findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });


        mIinEditText.setText(getIIN());

        // The array is final so the click listener below can index it with the clicked position.
        final String[] categories = getResources().getStringArray(R.array.service_661_category_array);

        mCategoryPicker.bindDialog(mCategoryDialog);
        mCategoryDialog.setItems(categories, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                mCategoryPicker.setText(categories[pos]);
                // Categories are numbered from 1 in the order of the array.
                mCategory = String.valueOf(pos + 1);
                mCategoryDialog.dismiss();
                // Rechecks the form, so picking a category can enable the send button once a date
                // is set.
                isFormValid();
            }
        });


        mDatePicker = new DatePicker(getActivity());
        mDateDialog = new CustomDialog(getActivity(), 2, mDatePicker);
        // Today is stored unpadded, with the month adjusted because Calendar.MONTH is zero-based,
        // so a single-digit day or month shows as one digit until the picker reports a change.
        birthdate = Calendar.getInstance().get(Calendar.DATE) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.YEAR);

        // The id 0 marks this picker; onDateChanged updates birthdate only for a view with that
        // id.
        mDatePicker.setId(0);
        // The picker starts on today's date and registers this fragment to hear every change the
        // user makes.
        mDatePicker.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DATE), this);


        mDatePicker.setCalendarViewShown(false);
        // Blocking focus on the picker's inner fields keeps the date from being typed in, so it
        // only changes through the picker's own controls.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mDateButton.bindDialog(mDateDialog);
        // Closing the dialog copies the latest birthdate into the field; if the user never moved
        // the picker, that is the unpadded today string.
        mDateDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDateButton.setText(birthdate);
                mDateButton.setEnabled(true);
                mDateDialog.dismiss();
                isFormValid();
            }
        });

        // The reset clears both pickers and disables sending, but it keeps the IIN text and the
        // previous mCategory value until a new category is picked.
        mNewRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResultLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.VISIBLE);
                mSendButton.setEnabled(false);
                mDateButton.setText("");
                mCategoryPicker.setText("");
            }
        });

        return view;
    }

    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P6_61.get();
    }

    /**
     * The text is parsed as dd-MM-yyyy in the default time zone, giving local midnight of that
     * day. If parsing fails, for example on an empty field, the calendar keeps the current moment
     * and that is returned instead.
     */
    private long getTimes(String time){

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long initialMillis= cal.getTime().getTime();
        return initialMillis;
    }

    private void sendRequest() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("declarantUin", getIIN());
            obj.put("iin", mIinEditText.getText().toString());
            // The date goes to the server as a long of milliseconds, not as the displayed text.
            obj.put("pensionReserveDate", getTimes(mDateButton.getText().toString()));
            obj.put("personCategory", mCategory);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both the success and error listeners turn the loader off again.
        mSendButton.toggleLoader(true);
        DictionaryData.getP661Response(getActivity(), getServicePrefix(), new Response.Listener<P661Response>() {
            @Override
            public void onResponse(P661Response p661Response) {

                mSendButton.toggleLoader(false);

                // The result is shown only if the response, its g28Response and a status other
                // than REQUEST_ERROR are all present; otherwise the form simply stays in place
                // with the loader stopped.
                if(p661Response != null && p661Response.g28Response != null && p661Response.requestStatus != P661Response.P662ResponseStatuses.REQUEST_ERROR) {
                    mResultTextView.setText(p661Response.g28Response.toString());
                    mRequestLayout.setVisibility(View.GONE);
                    mResultLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the loader is stopped; the form stays as it was.
                mSendButton.toggleLoader(false);
            }
        }, obj);
    }

    /**
     * Instead of returning a result, the method sets the send button's enabled state; it checks
     * the date and category fields but not the IIN field.
     */
    private void isFormValid(){
        if(mDateButton.getText().toString() == null || "".equals(mDateButton.getText().toString()) || mCategoryPicker.getText().toString() == null || "".equals(mCategoryPicker.getText().toString()) )
            mSendButton.setEnabled(false);
        else
            mSendButton.setEnabled(true);
    }

    /**
     * The picker's values are joined unpadded, then parsed and formatted again to get a
     * zero-padded dd-MM-yyyy string: dayOfMonth 5 with monthOfYear 2 gives "5-3-…", which becomes
     * "05-03-…".
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(date));
            date = dateFormat.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only the picker tagged with id 0 writes birthdate; the new value shows in the date field
        // only when the dialog is closed.
        if(view.getId() == 0)
            birthdate = date;
    }
}
