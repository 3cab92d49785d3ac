/*
 * Changes the signed-in user's password through CitizenData.changePassword. Three text watchers
 * enable submit only while all three fields hold more than seven non-blank-edge characters. Submit
 * compares the new and repeated passwords before any request is made. While a request runs,
 * enableButtons(false) locks the fields and shows the button's loader, and both callbacks release
 * it. Requests tagged "esb" are cancelled when the fragment stops.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.logic.CitizenData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.ChangePasswordError;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class ChangePasswordFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_password, container, false);


        // The fragment is the single TextWatcher for all three fields, so any edit re-runs the
        // length check in onTextChanged.
        mOldPasswordEditText = (EditText) v.findViewById(R.id.old_password_edittext);
        mOldPasswordEditText.addTextChangedListener(this);

        mNewPasswordEditText = (EditText) v.findViewById(R.id.new_password_edittext);
        mNewPasswordEditText.addTextChangedListener(this);

        mRepeatPasswordEditText = (EditText) v.findViewById(R.id.repeat_password_edittext);
        mRepeatPasswordEditText.addTextChangedListener(this);

        mSubmitButton = (ButtonWithLoader) v.findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(this);

        // Each field hides the soft keyboard when it loses focus, using that field's own window
        // token.
        mOldPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mNewPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mRepeatPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
        // Volley does not deliver a response for a cancelled request. So no callback that touches
        // these views runs after the fragment has stopped.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("esb");
    }

    /**
     * These fields are assigned only in onCreateView, which must run before any listener or
     * enableButtons uses them.
     */
    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mRepeatPasswordEditText;

    private ButtonWithLoader mSubmitButton;

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before the id is checked.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.submit_button:
                // Inputs are locked before the check and unlocked again on a mismatch. Every path
                // that leaves them locked ends in one of the request callbacks.
                enableButtons(false);
                // Full text is compared without trimming, unlike the length check. For example,
                // "password1" and "password1 " both pass the length gate but count as a mismatch
                // here.
                if (!mNewPasswordEditText.getText().toString().equals(mRepeatPasswordEditText.getText().toString())) {
                    enableButtons(true);
                    GlobalUtils.showErrorDialog(getString(R.string.password_doesnt_match), getActivity());
                } else {
                    CitizenData.changePassword(getActivity(), mOldPasswordEditText.getText().toString(), mNewPasswordEditText.getText().toString(), new Response.Listener<ChangePasswordError>() {
                        @Override
                        public void onResponse(ChangePasswordError response) {
                            enableButtons(true);
                            // A non-null body carries the server's error. Only its message is
                            // shown, in the current language. A successful change is a 204 with
                            // no body, which parses to null.
                            if (response != null) {
                                Log.e("pass error", "" + response.error.code);
                                GlobalUtils.showErrorDialog(response.error.message.getCurrentLanguageName(getActivity()), getActivity());
                            } else {
                                // Fields are cleared only on success. On an error the entered
                                // text stays for a retry.
                                mOldPasswordEditText.setText("");
                                mNewPasswordEditText.setText("");
                                mRepeatPasswordEditText.setText("");
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.success), getActivity()
                                        .getString(R.string.password_changed_successfully), getActivity());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Transport and HTTP failures land here rather than in onResponse. The
                            // entered text is kept.
                            enableButtons(true);
                            GlobalUtils.handleHttpError(getActivity(), volleyError);
                        }
                    });
                }

                break;
        }

    }

    /**
     * Passing false shows the loader and disables the three fields. The submit button's own
     * enabled state is left to onTextChanged.
     */
    public void enableButtons(boolean enabled) {
        mSubmitButton.toggleLoader(!enabled);
        mOldPasswordEditText.setEnabled(enabled);
        mNewPasswordEditText.setEnabled(enabled);
        mRepeatPasswordEditText.setEnabled(enabled);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_change_password);
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // trim() drops leading and trailing whitespace before counting. For example, "  abcdefg "
        // trims to seven characters, so 7 > 7 fails and submit stays disabled. "abcdefgh" gives 8
        // and passes. All three fields must pass.
        if (mOldPasswordEditText.getText().toString().trim().length() > 7 && mNewPasswordEditText.getText().toString().trim().length() > 7 && mRepeatPasswordEditText.getText().toString().trim().length() > 7) {
            mSubmitButton.setEnabled(true);
        } else {
            mSubmitButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
