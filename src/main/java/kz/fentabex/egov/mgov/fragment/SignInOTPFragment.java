/*
 * Inflates the one-time-password sign-in layout and keeps its label, IIN and phone inputs and
 * login button in public fields; it declares itself a click and text listener, but onCreateView
 * attaches it to none of these views.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;

public class SignInOTPFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    public ButtonLoginWithLoader mButtonSignWithOTP;
    public TextView mTextViewOtpName;
    public EditText mUserIin, mUserPhone;

    /**
     * Creates the fragment with no arguments.
     */
    public static SignInOTPFragment newInstance() {
        SignInOTPFragment fragment = new SignInOTPFragment();
        return fragment;
    }

    public SignInOTPFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each view is looked up by its layout id and cast, so the layout must contain these ids
        // with matching view types.
        View view = inflater.inflate(R.layout.fragment_sign_in_with_otp, container, false);
        mTextViewOtpName = (TextView) view.findViewById(R.id.textViewOtpName);
        mUserIin = (EditText) view.findViewById(R.id.userIin);
        mUserPhone = (EditText) view.findViewById(R.id.userPhone);

        mButtonSignWithOTP = (ButtonLoginWithLoader) view.findViewById(R.id.buttonLogWithOTP);

        return view;
    }

    /**
     * The switch has no cases, so a click does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
          
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }



}
