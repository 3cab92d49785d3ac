/*
 * Builds the request form for service P6_31 from four inputs: the user's IIN from shared
 * preferences, a year picked from a list, a quarter picked from four options and a check box. It
 * turns them into one JSON payload for signing. Both picker dialogs write into the shared Calendar
 * _mPeriod. The year handler changes only its year, and the quarter handler sets month and day
 * while keeping the year, so picks can come in either order and the last pick of each wins. The
 * fragment is handed to ButtonSignService as its callback, and all three getParamsFor methods
 * return the same content.
 */
package kz.fentabex.egov.mgov.fragment.s631;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {

    private MGOVPicker _mYearPicker;
    private MGOVPicker _mQuarterPicker;
    private CheckBox _mCheck_box;
    private CustomDialog _mYearDialog;
    private CustomDialog _mQuarterDialog;
    private ButtonSignService _mSendButton;
    /**
     * Starts as the current moment and is changed in place by both dialog handlers;
     * getParamsForEDS reads its millisecond value.
     */
    private Calendar _mPeriod;

    private EditText iin_edit;
    private View view;
    private TextView warning_iin, warning_year, warning_quarter;

    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_service_6_31_request, container, false);

        warning_iin = (TextView) view.findViewById(R.id.warning_iin);
        warning_year = (TextView) view.findViewById(R.id.warning_yearpicker);
        warning_quarter = (TextView) view.findViewById(R.id.warning_quarterpicker);

        iin_edit = (EditText) view.findViewById(R.id.iin_textview);
        iin_edit.setText(getIIN());

        // Calendar months are zero-based, hence the +1. The parts are not zero-padded, so the
        // fifth of March reads 5.3. followed by the year.
        String temp_text = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "." + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "." + Calendar.getInstance().get(Calendar.YEAR);

        TextView introdutory_text = (TextView) view.findViewById(R.id.introdutory_text_text_view);
        introdutory_text.setText(getString(R.string.p6_31_text_first_half) + " " + temp_text + getString(R.string.p6_31_text_second_half));


        _mSendButton = (ButtonSignService) view.findViewById(R.id.send_request);

        _mSendButton.setCallback(RequestFragment.this, getServicePrefix(), getActionBarTitle());

        _mCheck_box= (CheckBox) view.findViewById(R.id.check_box);

        _mCheck_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
        });

        _mPeriod = Calendar.getInstance();
        _mYearDialog = new CustomDialog(getActivity(), 2);
        _mYearPicker = (MGOVPicker) view.findViewById(R.id.year_picker_view);
        _mYearPicker.bindDialog(_mYearDialog);
        // Items are the decimal year strings from GetLastYearsList, so the String cast and
        // parseInt below succeed for any picked row.
        _mYearDialog.setItems(GetLastYearsList(), new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                _mYearDialog.dismiss();
                _mYearPicker.setText(((String) a.getItemAtPosition(position)).toString());
                // Only the year field changes; month, day and time of day stay as they were, which
                // keeps an earlier quarter pick intact.
                _mPeriod.set(Calendar.YEAR, Integer.parseInt((String) a.getItemAtPosition(position)));
                warning_year.setVisibility(View.GONE);
            }
        });


        _mQuarterDialog = new CustomDialog(getActivity(), 2);
        _mQuarterPicker = (MGOVPicker) view.findViewById(R.id.quarter_picker_view);
        _mQuarterPicker.bindDialog(_mQuarterDialog);
        // Row order matters: the handler below turns row position 0 to 3 into the starting month,
        // so these must stay in first-to-fourth order.
        _mQuarterDialog.setItems(new ArrayList<>(Arrays.asList(getString(R.string.first_quarter),
                                getString(R.string.second_quarter),
                                getString(R.string.third_quarter),
                                getString(R.string.fourth_quarter))),
                new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Position 1, the second quarter, gives month 3, which Calendar reads as April.
                // The year is read back from _mPeriod, so an earlier year pick survives.
                _mQuarterDialog.dismiss();
                _mQuarterPicker.setText(((String) a.getItemAtPosition(position)).toString());
                // The period starts on the first day of the quarter's first month.
                _mPeriod.set(_mPeriod.get(Calendar.YEAR), position * 3, 1);
                warning_quarter.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * Returns the years as strings, from the current one down to 2010 inclusive, newest first. t
     * counts them, so a current year of 2010 yields a single entry and each later year adds one. A
     * clock year below 2010 makes t zero or negative, giving an empty list or a failed array
     * allocation.
     */
    private List<Object> GetLastYearsList() {

        int lastYear = 2010;

        int currentYear = (Calendar.getInstance()).get(Calendar.YEAR);

        int t = currentYear - lastYear + 1;

        String[] years = new String[t];

        for (int i = 0; i < years.length; i++){
            years[i] = String.valueOf(currentYear - i);
        }

        return new ArrayList<>(Arrays.asList(years));
    }

    @Override
    public String getServicePrefix() {
        // The same prefix is passed to the send button in onCreateView.
        return ServicePrefixEnum.P6_31.get();
    }

    /**
     * periodDate is the first day of the chosen quarter of the chosen year, in epoch milliseconds;
     * while a picker is unchosen, today's year, or today's month and day, stand in for it.
     * If a put fails, this returns null instead of a partly filled object, so every caller sees
     * null.
     */
    @Override
    public JSONObject getParamsForEDS() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Reads the IIN from shared preferences again, not from iin_edit, which was only
            // filled from that same value at creation.
            jsonObject.put("declarantUin", getIIN());
            jsonObject.put("periodDate", _mPeriod.getTimeInMillis());
            jsonObject.put("needHistory", _mCheck_box.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    @Override
    public JSONObject getParamsForMSign() {

        // Delegates, so the mobile signature flow sends exactly the EDS payload, including null
        // when building it failed.
        JSONObject jsonObject = getParamsForEDS();
        return jsonObject;
    }

    @Override
    public JSONObject getParamsForOTP() {
        // The one-time-password flow likewise reuses the EDS payload unchanged.
        JSONObject jsonObject = getParamsForEDS();
        return jsonObject;
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

}
