/*
 * Registration form built on SubmitFragment. A click first compares the two password fields; if
 * they differ, an error dialog shows and nothing is sent. Otherwise the IIN and e-mail are
 * trimmed, the password is kept as typed, and all three go out in one RegisterUser with the loader
 * running. After a reply, closing the success dialog moves the activation activity to its
 * ChooseSignInViewPager step.
 */
package kz.fentabex.egov.mgov.fragment.activation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.fragment.SubmitFragment;
import kz.fentabex.egov.mgov.logic.CitizenData;
import kz.fentabex.egov.mgov.model.RegisterUser;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

/**
 * Registers a new user with IIN, e-mail and password, then returns to the sign-in pages.
 */
public class CreateAccountFragment extends SubmitFragment {

    private EditText mIinEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mRepeatPasswordEditText;

    public static CreateAccountFragment newInstance() {
        return new CreateAccountFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflate(inflater, R.layout.fragment_create_account, container);
        mIinEditText = (EditText) rootView.findViewById(R.id.iin_edittext);
        mEmailEditText = (EditText) rootView.findViewById(R.id.email_edittext);
        mPasswordEditText = (EditText) rootView.findViewById(R.id.new_password_edittext);
        mRepeatPasswordEditText = (EditText) rootView.findViewById(R.id.repeat_password_edittext);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        hideKeyboardForFocus();
        // The compare is exact and neither side is trimmed, so "abc" and "abc " differ. Two empty
        // fields match and go on to the server.
        if (!mPasswordEditText.getText().toString().equals(mRepeatPasswordEditText.getText().toString())) {
            GlobalUtils.showErrorDialog(getString(R.string.password_doesnt_match), getActivity());
            return;
        }

        RegisterUser user = new RegisterUser();
        user.iin = mIinEditText.getText().toString().trim();
        user.email = mEmailEditText.getText().toString().trim();
        // Not trimmed, so spaces belong to the password, as they did in the comparison above.
        user.password = mPasswordEditText.getText().toString();

        // The loader starts only after the check passes, so a mismatch leaves the button free for
        // another try.
        mSubmitButton.toggleLoader(true);
        CitizenData.registerNewUser(getActivity(), user, new Response.Listener<RegisterUser>() {
            @Override
            public void onResponse(RegisterUser response) {
                // The returned RegisterUser is not read; only the fact of success matters.
                showSuccess(R.string.account_created);
            }
        }, mErrorListener);
    }

    @Override
    protected void onDone() {
        ((ActivationActivity) getActivity()).goToStep(ActivationActivity.ChooseSignInViewPager);
    }
}
