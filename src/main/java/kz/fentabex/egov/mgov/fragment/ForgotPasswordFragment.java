/*
 * Builds a one-field form on SubmitFragment. A click hides the keyboard, starts the button loader
 * and sends the IIN. A reply opens the success dialog, whose close calls onDone, and an error goes
 * to the shared listener, which stops the loader.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.CitizenData;

/**
 * Asks the server to send a password reminder for the IIN entered, then returns to sign-in.
 */
public class ForgotPasswordFragment extends SubmitFragment {

    private EditText mEditTextIIN;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class's inflate also finds and wires the submit button, so mSubmitButton is set
        // before any click arrives.
        View rootView = inflate(inflater, R.layout.fragment_forgot_password, container);
        mEditTextIIN = (EditText) rootView.findViewById(R.id.username);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        hideKeyboardForFocus();
        mSubmitButton.toggleLoader(true);
        // The IIN is trimmed, so " 123 " is sent as "123"; the response body is not read.
        CitizenData.forgotPassword(getActivity(), mEditTextIIN.getText().toString().trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showSuccess(R.string.forgot_password_sent);
            }
        }, mErrorListener);
    }

    @Override
    protected void onDone() {
        // Leaves through the activity's own back handling instead of naming a step.
        getActivity().onBackPressed();
    }
}
