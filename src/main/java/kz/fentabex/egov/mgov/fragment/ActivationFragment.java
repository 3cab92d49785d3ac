package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * Sign-in with IIN and password through ActivationActivity.generateToken. A registered device goes
 * on to the app; any other goes on to confirm its phone number.
 */
public class ActivationFragment extends BaseFragment implements View.OnClickListener, ActivationActivity.SSOCallBack {

    private EditText mEditTextIIN;
    private EditText mEditTextPass;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activation, container, false);

        mEditTextIIN = (EditText) rootView.findViewById(R.id.username);
        mEditTextPass = (EditText) rootView.findViewById(R.id.pass);
        rootView.findViewById(R.id.login).setOnClickListener(this);
        rootView.findViewById(R.id.forgot_password).setOnClickListener(this);

        // A registered device already has its IIN stored.
        if (SharedPreferencesUtils.isRegistered(getActivity())) {
            mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
            mEditTextIIN.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // generateToken reads the IIN from preferences.
                SharedPreferencesUtils.setIin(getActivity(), mEditTextIIN.getText().toString().trim());
                SharedPreferencesUtils.setLoggedAsGuest(getActivity(), false);
                SharedPreferencesUtils.setSignInProcess(getActivity(), ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN);
                ((ActivationActivity) getActivity()).generateToken(this, mEditTextPass.getText().toString());
                break;
            case R.id.forgot_password:
                ((ActivationActivity) getActivity()).goToStep(ActivationActivity.ForgotPassword);
                break;
        }
    }

    /**
     * Called only when the token was stored; failures are shown by the activity.
     */
    @Override
    public void onSSOFinish(int val) {
        if (SharedPreferencesUtils.isRegistered(getActivity())) {
            ((ActivationActivity) getActivity()).goToStep(ActivationActivity.StartApp);
        } else {
            ((ActivationActivity) getActivity()).goToStep(ActivationActivity.ConfirmPhoneNumberFragment);
        }
    }
}
