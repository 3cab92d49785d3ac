/*
 * Lets the user check an IIN through the CMD search service in two stages on one screen. Typing
 * exactly 12 characters starts a person lookup that shows the returned name and enables the
 * request button. Pressing that button sends the IIN for a search, and the answer swaps the
 * request layout for a result layout saying whether the person was found. The new-request button
 * swaps the layouts back and clears the input, which also resets the lookup state through the text
 * watcher.
 */
package kz.fentabex.egov.mgov.fragment.cmd_search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.ServiceData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.cmd_search.CmdSearchResponse;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class RequestFragment extends ServiceInformationFragment {

    private TextView titleIin;
    private EditText iinEditText;
    private ButtonWithLoader signButton;
    private ButtonWithLoader newRequestButton;
    private TextView description;
    private LinearLayout result_layout;
    private LinearLayout request_layout;
    private TextView resultTitleTextView;
    private TextView resultTextView;

    /**
     * Stores the given bundle as the fragment's arguments; the no-argument variant leaves them
     * unset.
     */
    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static RequestFragment newInstance() {
        return new RequestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cmdsearch, container, false);
        titleIin = (TextView) view.findViewById(R.id.title_iin);
        iinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        // The watcher drives the first stage. Each change that leaves exactly 12 characters starts
        // a lookup, and any other length disables the request button and hides the name. For
        // example, typing the 12th character calls getPerson, and deleting one character
        // afterwards disables the button again.
        iinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (iinEditText.getText().toString().length() == 12) {
                    getPerson();
                } else {
                    signButton.setEnabled(false);
                    description.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        signButton = (ButtonWithLoader) view.findViewById(R.id.request_button);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });
        description = (TextView) view.findViewById(R.id.description);

        // Part 2 Result
        result_layout = (LinearLayout) view.findViewById(R.id.result_layout);
        request_layout = (LinearLayout) view.findViewById(R.id.request_layout);
        // The screen opens on the input stage; the result layout is only made visible by a search
        // answer.
        request_layout.setVisibility(View.VISIBLE);
        resultTitleTextView = (TextView) view.findViewById(R.id.result_title);
        resultTextView = (TextView) view.findViewById(R.id.result_data);
        newRequestButton = (ButtonWithLoader) view.findViewById(R.id.newrequest_button1);
        // Clearing the text fires the watcher with length 0, which also disables the request
        // button, so another lookup is needed before the next search.
        newRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_layout.setVisibility(View.VISIBLE);
                result_layout.setVisibility(View.GONE);
                iinEditText.setText("");
                description.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.CMDSearch.get();
    }

    /**
     * Sends the text currently in the field to the CMD search under this fragment's service
     * prefix.
     */
    private void sendRequest() {
        ServiceData.getCmdSearch(getContext(), getServicePrefix(), iinEditText.getText().toString(), new Response.Listener<CmdSearchResponse>() {
            @Override
            public void onResponse(CmdSearchResponse response) {
                // The answer can arrive after the fragment is detached; returning here avoids
                // reading strings from a null context.
                if (getContext() == null) {
                    return;
                }
                // A null answer leaves the screen on the input stage. Otherwise the registered
                // flag picks between the found and not-found messages.
                if (response != null) {
                    request_layout.setVisibility(View.GONE);
                    result_layout.setVisibility(View.VISIBLE);
                    if (response.registered) {
                        resultTextView.setText(getContext().getString(R.string.cmdsearch_found));
                    } else {
                        resultTextView.setText(getContext().getString(R.string.cmdsearch_not_found));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        });
    }

    private void getPerson() {
        // Captured so the callback can tell whether the field still holds the value that was
        // looked up.
        final String requestedIin = iinEditText.getText().toString();
        UserData.getPersons(getContext(), getServicePrefix(), requestedIin, new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort response) {
                iinEditText.setEnabled(true);
                // Drops stale answers: if the user typed a different value while the call was in
                // flight, that value's own lookup sets the button state instead.
                if (!requestedIin.equals(iinEditText.getText().toString())) {
                    return;
                }
                // A match needs both a response and its iin; anything else keeps the request
                // button disabled.
                if(response != null && response.iin != null) {
                    description.setVisibility(View.VISIBLE);
                    // The name is built from the last, first and middle names, each followed by a
                    // space and skipped when null. For example, last name Doe, first name John and
                    // no middle name give "Doe John ".
                    String name = "";
                    name += response.name.lastName == null ? "" : response.name.lastName + " ";
                    name += response.name.firstName == null ? "" : response.name.firstName + " ";
                    name += response.name.middleName == null ? "" : response.name.middleName + " ";
                    description.setText(name);
                    signButton.setEnabled(true);
                } else {
                    signButton.setEnabled(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                iinEditText.setEnabled(true);
                // A 404 means no person exists for this IIN and gets its own dialog; every other
                // failure goes to the shared HTTP error handler.
                if(volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 404) {
                    GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404), getActivity());
                } else {
                    GlobalUtils.handleHttpError(getActivity(), volleyError);
                }
            }
        });
    }
}
