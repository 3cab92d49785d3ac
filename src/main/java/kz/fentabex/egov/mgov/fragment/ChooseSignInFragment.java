/*
 * Lets the user pick how to sign in on the activation flow. Each choice records guest status and,
 * for the two credential paths, the sign-in method in shared preferences. It then asks the hosting
 * ActivationActivity to move to a numbered step. The OTP button is wired but does nothing.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class ChooseSignInFragment extends BaseFragment implements View.OnClickListener {

    public static ChooseSignInFragment newInstance() {
        return new ChooseSignInFragment();
    }

    /**
     * The chosen value is stored through SharedPreferencesUtils for later steps of the flow to
     * read.
     */
    public enum SignInProcess {
        SIGN_WITH_EDS,
        SIGN_WITH_LOGIN,
        SIGN_WITH_OTP
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_in, container, false);

        // Initialize views.
        v.findViewById(R.id.buttonLogWithLogin).setOnClickListener(this);
        v.findViewById(R.id.buttonLogWithEDS).setOnClickListener(this);
        v.findViewById(R.id.buttonLogWithOTP).setOnClickListener(this);
        v.findViewById(R.id.buttonLogAsGuest).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every goToStep call casts the host, so this fragment must be attached to an
            // ActivationActivity or a ClassCastException is thrown.
            case R.id.buttonLogWithLogin:
                SharedPreferencesUtils.setLoggedAsGuest(getActivity(), false);
                SharedPreferencesUtils.setSignInProcess(getActivity(), SignInProcess.SIGN_WITH_LOGIN);
                ((ActivationActivity) getActivity()).goToStep(1);
                break;
            case R.id.buttonLogWithEDS:
                SharedPreferencesUtils.setLoggedAsGuest(getActivity(), false);
                SharedPreferencesUtils.setSignInProcess(getActivity(), SignInProcess.SIGN_WITH_EDS);
                ((ActivationActivity) getActivity()).goToStep(10);
                break;
            // The OTP button stores nothing and changes no step.
            case R.id.buttonLogWithOTP:
                break;
            // The guest path sets no sign-in process, so any value stored earlier is left as it
            // was.
            case R.id.buttonLogAsGuest:
                SharedPreferencesUtils.setLoggedAsGuest(getActivity(), true);
                ((ActivationActivity) getActivity()).goToStep(9);

                break;
        }
    }
}
