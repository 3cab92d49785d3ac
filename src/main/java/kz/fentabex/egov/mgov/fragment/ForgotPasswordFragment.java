package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.logic.CitizenData;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

/**
 * Asks the server to send a password reminder for the IIN entered, then returns to sign-in.
 */
public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEditTextIIN;
    private ButtonWithLoader mSubmitButton;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        mEditTextIIN = (EditText) rootView.findViewById(R.id.username);
        mSubmitButton = (ButtonWithLoader) rootView.findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        hideKeyboardForFocus();
        mSubmitButton.toggleLoader(true);
        CitizenData.forgotPassword(getActivity(), mEditTextIIN.getText().toString().trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mSubmitButton.toggleLoader(false);
                CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                dialog.setTitle(R.string.success);
                dialog.setMessage(R.string.forgot_password_sent);
                dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        customDialog.dismiss();
                        getActivity().onBackPressed();
                    }
                });
                dialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSubmitButton.toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }
}
