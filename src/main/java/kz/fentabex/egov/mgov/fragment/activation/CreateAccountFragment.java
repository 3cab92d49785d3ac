package kz.fentabex.egov.mgov.fragment.activation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.CitizenData;
import kz.fentabex.egov.mgov.model.RegisterUser;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

/**
 * Registers a new user with IIN, e-mail and password, then returns to the sign-in pages.
 */
public class CreateAccountFragment extends BaseFragment implements View.OnClickListener {

    private EditText mIinEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mRepeatPasswordEditText;
    private ButtonWithLoader mSubmitButton;

    public static CreateAccountFragment newInstance() {
        return new CreateAccountFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_account, container, false);

        mIinEditText = (EditText) rootView.findViewById(R.id.iin_edittext);
        mEmailEditText = (EditText) rootView.findViewById(R.id.email_edittext);
        mPasswordEditText = (EditText) rootView.findViewById(R.id.new_password_edittext);
        mRepeatPasswordEditText = (EditText) rootView.findViewById(R.id.repeat_password_edittext);
        mSubmitButton = (ButtonWithLoader) rootView.findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        hideKeyboardForFocus();
        if (!mPasswordEditText.getText().toString().equals(mRepeatPasswordEditText.getText().toString())) {
            GlobalUtils.showErrorDialog(getString(R.string.password_doesnt_match), getActivity());
            return;
        }

        RegisterUser user = new RegisterUser();
        user.iin = mIinEditText.getText().toString().trim();
        user.email = mEmailEditText.getText().toString().trim();
        user.password = mPasswordEditText.getText().toString();

        mSubmitButton.toggleLoader(true);
        CitizenData.registerNewUser(getActivity(), user, new Response.Listener<RegisterUser>() {
            @Override
            public void onResponse(RegisterUser response) {
                mSubmitButton.toggleLoader(false);
                CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                dialog.setTitle(R.string.success);
                dialog.setMessage(R.string.account_created);
                dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        customDialog.dismiss();
                        ((ActivationActivity) getActivity()).goToStep(ActivationActivity.ChooseSignInViewPager);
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
