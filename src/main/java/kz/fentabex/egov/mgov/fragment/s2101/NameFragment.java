/*
 * Searches penalties by last, first and middle name plus a birth date typed as dd-MM-yyyy. When
 * the view is created, getPerson requests a person record through UserData and, on success, fills
 * all four fields. The search button runs search, which validates the input and sends the names
 * and the birth date, as epoch milliseconds from getTimes, to ViolationsData.getPenaltiesByFio. A
 * null or empty result shows a not-found dialog. Otherwise SearchResultFragment replaces this
 * screen on the back stack. The fragment itself is the TextWatcher for the name fields and hides
 * each name warning once its field has text.
 */
package kz.fentabex.egov.mgov.fragment.s2101;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.logic.ViolationsData;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.p2101.Penalties;
import kz.fentabex.egov.mgov.model.p2101.Penalty;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class NameFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    private EditText mFirstNameEdittext;
    private EditText mLastNameEdittext;
    private EditText mMiddleNameEdittext;
    private EditText mBirthDayEditText;
    private ButtonWithLoader mSearchButton;
    private TextView warning_firstname;
    private TextView warning_lastname;

    public static NameFragment newInstance(Bundle bundle) {
        NameFragment fragment = new NameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_21_01_name_search, container, false);

        // Each required name has its own warning, so one or both can show after an empty click.
        this.warning_firstname = (TextView) view.findViewById(R.id.warning_firstname);
        this.warning_lastname = (TextView) view.findViewById(R.id.warning_lastname);

        mFirstNameEdittext = (EditText) view.findViewById(R.id.first_name_edittext);
        mFirstNameEdittext.addTextChangedListener(this);

        mLastNameEdittext = (EditText) view.findViewById(R.id.last_name_edittext);
        mLastNameEdittext.addTextChangedListener(this);

        mMiddleNameEdittext = (EditText) view.findViewById(R.id.middle_name_edittext);

        mBirthDayEditText = (EditText) view.findViewById(R.id.birthday_edittext);

        mSearchButton = (ButtonWithLoader) view.findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);

        // Runs on every view creation, so returning from the results screen fetches the record
        // again and, on success, overwrites whatever the user typed.
        getPerson();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Watchers are attached in onStart and detached in onStop, so warnings only react to
        // typing while the fragment is started.
        mFirstNameEdittext.addTextChangedListener(this);
        mLastNameEdittext.addTextChangedListener(this);
        mMiddleNameEdittext.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mFirstNameEdittext.removeTextChangedListener(this);
        mLastNameEdittext.removeTextChangedListener(this);
        mMiddleNameEdittext.removeTextChangedListener(this);
        // Cancels all pending requests tagged with this prefix, so neither the person lookup nor
        // the search can call back into views after stop.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P21_01.get());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_button) {
            search();
        }
    }

    private void search() {
        // First and last name are both required, and each missing one gets its own warning. Middle
        // name is not checked, so an empty middle name is sent as "". A birth date that does not
        // parse moves focus to its field and stops the search.
        if (mLastNameEdittext.getText().toString().isEmpty() || mFirstNameEdittext.getText().toString().isEmpty()) {
            // The two checks are separate so that a click with both names empty shows both
            // warnings, not just the first.
            if(mFirstNameEdittext.getText().toString().isEmpty()) {
                warning_firstname.setVisibility(View.VISIBLE);
            }

            if (mLastNameEdittext.getText().toString().isEmpty()) {
                warning_lastname.setVisibility(View.VISIBLE);
            }
            return;
        }


        try {
            // Parsing is only a check; the value is parsed again in getTimes. SimpleDateFormat is
            // lenient by default, so "32-01-1990" passes as 1 February 1990. An empty field throws
            // ParseException, which moves focus to the date field.
            new SimpleDateFormat("dd-MM-yyyy").parse(mBirthDayEditText.getText().toString());
        } catch (ParseException e) {
            mBirthDayEditText.requestFocus();
            return;
        }

        // Shows the loader; both callbacks below stop it.
        mSearchButton.toggleLoader(true);
        final JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("lastName", mLastNameEdittext.getText().toString().trim());
            requestJson.put("firstName", mFirstNameEdittext.getText().toString().trim());
            requestJson.put("middleName", mMiddleNameEdittext.getText().toString().trim());
            // Sent as a number of milliseconds, not the typed text.
            requestJson.put("birthDate", getTimes());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ViolationsData.getPenaltiesByFio(getActivity(), getServicePrefix(), requestJson, new Response.Listener<ArrayList<Penalty>>() {
            @Override
            public void onResponse(ArrayList<Penalty> response) {
                // Stopped before branching, so the loader is off whether the dialog opens or the
                // screen is replaced.
                mSearchButton.toggleLoader(false);
                if (response == null || response.size() == 0) {
                    openDialog(R.string.penalties_not_found);
                } else {
                    SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(new Penalties(response));
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, searchResultFragment).addToBackStack(null).commit();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After the error is handed to GlobalUtils, the inputs stay as typed so the search
                // can be retried.
                GlobalUtils.handleHttpError(getActivity(), error);
                mSearchButton.toggleLoader(false);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Called for a change in any watched field, and checks both names regardless of which one
        // changed.
        if (!mFirstNameEdittext.getText().toString().isEmpty()) warning_firstname.setVisibility(View.GONE);
        if (!mLastNameEdittext.getText().toString().isEmpty()) warning_lastname.setVisibility(View.GONE);
    }

    private String getServicePrefix() {
        // The same literal is passed to both UserData.getPersons and
        // ViolationsData.getPenaltiesByFio.
        return "P21.01";
    }

    private void getPerson() {
        // The identifier comes straight from SharedPreferencesUtils.getIin; this method has no
        // guest check.
        UserData.getPersons(getContext(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort response) {
                if (response != null) {
                    mLastNameEdittext.setText(response.name.lastName);
                    mFirstNameEdittext.setText(response.name.firstName);
                    mMiddleNameEdittext.setText(response.name.middleName);
                    // dateOfBirth is read as epoch milliseconds and shown as the calendar date in
                    // the Asia/Almaty zone. Because that zone is ahead of UTC, a value at 23:00
                    // UTC on one day displays as the next day's date.
                    Date date = new Date(response.dateOfBirth);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Almaty"));
                    // Splits "dd-MM-yyyy" into day, month and year so that each part can be padded
                    // to at least two characters before being joined back with dashes.
                    String[] newDate = simpleDateFormat.format(date).split("-");
                    if (newDate[0].length() <= 1) {
                        newDate[0] = "0" + newDate[0];
                    }
                    if (newDate[1].length() <= 1) {
                        newDate[1] = "0"+newDate[1];
                    }
                    if (newDate[2].length() <= 1) {
                        newDate[2] = "0"+newDate[2];
                    }
                    mBirthDayEditText.setText(newDate[0] + "-" + newDate[1] + "-" + newDate[2]);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void openDialog(int messageId) {
        CustomDialog customDialog = new CustomDialog(getActivity(), 2);
        customDialog.setMessage(messageId);
        customDialog.show();
    }
    private long getTimes() {
        // Parses the typed date at midnight in the device's default time zone and returns epoch
        // milliseconds. For example, "05-03-1990" becomes the start of 5 March 1990 local time.
        // search checks the same pattern first, so the catch branch, which would leave the current
        // time in the calendar, is not reached from there.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(mBirthDayEditText.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTime().getTime();
    }
}
