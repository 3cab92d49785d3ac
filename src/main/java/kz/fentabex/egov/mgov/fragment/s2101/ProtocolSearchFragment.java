/*
 * Collects a protocol type, series, number and violation date, checks that the required fields are
 * filled, and posts them as a JSON body through ViolationsData.getViolationsByProtocol.
 * onCreateView wires the type dialog, both text fields, the date picker and the Find button, and
 * onClick either shows per-field warnings or locks the form and sends the request. On success a
 * SearchResultFragment holding the returned violations replaces the container and goes on the back
 * stack; on error the form is unlocked for another try. Requests still queued under the P21_01 tag
 * are cancelled in onStop.
 */
package kz.fentabex.egov.mgov.fragment.s2101;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ViolationsData;
import kz.fentabex.egov.mgov.model.Violation;
import kz.fentabex.egov.mgov.model.Violations;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Dialog listing the protocol types from R.array.blank_types; its item click is the only place
     * mProtocolTypeSelected gets a non-empty value.
     */
    private CustomDialog mProtocolTypeDialog;
    private MGOVPicker mChooseProtocolTypePicker;
    private EditText mProtocolSerialNumberEditText;
    private EditText mProtocolNumberEditText;
    private DatePicker mViolationDatePicker;
    private ButtonWithLoader mFindButton;

    private TextView warning_protocol_type;
    private TextView warning_serial_number;
    private TextView warning_protocol_number;

    /**
     * Chosen type as the decimal list position, e.g. tapping the third entry stores "2"; the empty
     * string means nothing chosen yet, which onClick reports as missing.
     */
    private String mProtocolTypeSelected;

    public static ProtocolSearchFragment newInstance(Bundle extras) {
        ProtocolSearchFragment fragment = new ProtocolSearchFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_21_01_protocol_search, container, false);

        warning_protocol_type = (TextView) v.findViewById(R.id.warning_protocol_type);
        warning_serial_number = (TextView) v.findViewById(R.id.warning_serial_number);
        warning_protocol_number = (TextView) v.findViewById(R.id.warning_protocol_number);

        // Configuring protocol type picker
        List<String> protocolTypes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.blank_types)));

        mProtocolTypeDialog = new CustomDialog(getActivity(), 2);
        mChooseProtocolTypePicker = (MGOVPicker) v.findViewById(R.id.choose_protocol_type_button);
        mChooseProtocolTypePicker.bindDialog(mProtocolTypeDialog);

        // A tap shows the chosen label on the picker, stores its position, hides the type warning
        // and closes the dialog.
        mProtocolTypeDialog.setItems(new ArrayList<>(protocolTypes), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String protocolType = (String) parent.getItemAtPosition(position);
                mChooseProtocolTypePicker.setText(protocolType);
                // The position, not the label, is what later goes out as blankId, so reordering
                // blank_types changes the value sent for the same label.
                mProtocolTypeSelected = Integer.toString(position);
                warning_protocol_type.setVisibility(View.GONE);
                mProtocolTypeDialog.dismiss();
            }
        });

        // Reset on every view creation so a rebuilt form starts with no type and must be chosen
        // again before sending.
        mProtocolTypeSelected = "";

        mProtocolSerialNumberEditText = (EditText)v.findViewById(R.id.protocol_serial_number_edittext);
        // One watcher serves both fields and re-checks both on any edit, so typing in either field
        // can clear either warning.
        mProtocolSerialNumberEditText.addTextChangedListener(warningHidingWatcher);

        mProtocolNumberEditText = (EditText)v.findViewById(R.id.protocol_number_edittext);
        mProtocolNumberEditText.addTextChangedListener(warningHidingWatcher);

        mViolationDatePicker = (DatePicker)v.findViewById(R.id.violation_date_picker);
        // Blocking descendant focus stops the picker's inner fields from taking focus, so the date
        // is only changed through the picker controls and no keyboard opens for it.
        mViolationDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mFindButton = (ButtonWithLoader) v.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);

        // Hides the keyboard when the field loses focus; the number field below does the same.
        mProtocolSerialNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mProtocolNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The P21_01 tag is also used by VINSearchFragment, so stopping this screen drops every
        // queued request under that tag, whichever screen sent it.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P21_01.get());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for any click before the id is checked.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (v.getId() == R.id.find_button) {
            // sending request
            if (mProtocolTypeSelected == null || mProtocolTypeSelected.isEmpty() ||
                mProtocolSerialNumberEditText.getText().toString().isEmpty() ||
                mProtocolNumberEditText.getText().toString().isEmpty()
            ) {
                // Each empty field gets its own warning, so all gaps show at once and nothing is
                // sent; only emptiness is checked, so text of spaces passes.
                if(mProtocolTypeSelected == null || mProtocolTypeSelected.isEmpty()) {
                    warning_protocol_type.setVisibility(View.VISIBLE);
                }
                if(mProtocolSerialNumberEditText.getText().toString().isEmpty()){
                    warning_serial_number.setVisibility(View.VISIBLE);
                }
                if(mProtocolNumberEditText.getText().toString().isEmpty()){
                    warning_protocol_number.setVisibility(View.VISIBLE);
                }
            } else {
                // Locks the form and starts the loader so a second tap cannot send again; only the
                // error listener unlocks it, since success moves to another screen.
                enableButtons(false);

                JSONObject body = new JSONObject();

                try {
                    body.put("blankId", mProtocolTypeSelected);
                    body.put("blankSeries", mProtocolSerialNumberEditText.getText());
                    body.put("blankNumber", mProtocolNumberEditText.getText());

                    // Output format carries milliseconds and a numeric zone offset such as +0600,
                    // using the device's default time zone, so the picked day is sent as local
                    // midnight.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                    SimpleDateFormat sdf_da = new SimpleDateFormat("dd.MM.yy");
                    // DatePicker months are zero-based, hence the +1: day 5 with month index 2
                    // gives "5.3." followed by the year, with no zero padding.
                    String dateString =
                            Integer.toString(mViolationDatePicker.getDayOfMonth()) + "." +
                            Integer.toString(mViolationDatePicker.getMonth() + 1) + "." +
                            Integer.toString(mViolationDatePicker.getYear());

                    // Stays empty if parsing throws, in which case offenceDate is sent as an empty
                    // string.
                    String resultdate = "";
                    try {

                        Date date = sdf_da.parse(dateString);
                        resultdate = sdf.format(date);
                    } catch (ParseException ex) {
                    }

                    body.put("offenceDate", resultdate);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The listener receives the parsed violation list and wraps it in Violations for
                // the result screen.
                ViolationsData.getViolationsByProtocol(getActivity(),
                        body,
                        new Response.Listener<ArrayList<Violation>>() {
                            @Override
                            public void onResponse(ArrayList<Violation> response) {
                                // move to the next fragment with object
                                SearchResultFragment fragment =
                                        SearchResultFragment.newInstance(new Violations(response));
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, fragment).addToBackStack(null).commit();

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Shows the HTTP error through GlobalUtils and unlocks the form so
                                // the user can edit and retry.
                                GlobalUtils.handleHttpError(getActivity(), error);
                                enableButtons(true);
                            }
                        });
            }
        }
    }

    /**
     * Passing false shows the loader and disables every input, including the type picker and date
     * picker, so nothing changes while a request is pending; true reverses both.
     */
    public void enableButtons(boolean status) {
        mFindButton.toggleLoader(!status);
        mChooseProtocolTypePicker.setEnabled(status);
        mProtocolSerialNumberEditText.setEnabled(status);
        mProtocolNumberEditText.setEnabled(status);
        mViolationDatePicker.setEnabled(status);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.protocolSearchFragmentActionBarTitle_2101);
    }

    /**
     * Uses the window token of the given view, which is the field that just lost focus.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only hides warnings once a field has text; showing them happens only in onClick, and the
     * type warning is hidden by the dialog's item click instead.
     */
    TextWatcher warningHidingWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!mProtocolSerialNumberEditText.getText().toString().isEmpty()) {
                warning_serial_number.setVisibility(View.GONE);
            }
            if (!mProtocolNumberEditText.getText().toString().isEmpty()) {
                warning_protocol_number.setVisibility(View.GONE);
            }
        }
    };
}
