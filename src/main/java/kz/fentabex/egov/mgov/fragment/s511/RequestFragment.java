/*
 * A form where the user enters a cadastral number, beside an IIN field prefilled from preferences,
 * and checks it before signing. Each edit of the cadastral field resets the ButtonSignService's
 * pre-click state and enables the button only while the trimmed text is non-empty. Pressing the
 * button fetches the declaration through CadastralData. A response with all four parts present
 * clicks the button again, while any other response or an HTTP error restores the form and shows
 * an error. The getParamsFor* methods and getIIN read both fields at call time, and onStop cancels
 * pending requests tagged with the service prefix.
 */
package kz.fentabex.egov.mgov.fragment.s511;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.CadastralData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.Cadastral;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, ButtonSignService.ButtonSignServiceInterface, StateChangeListener {

    /*Views*/
    private EditText mIinEditText;
    private AutoCompleteTextView mCadastralEditText;
    /**
     * Starts the cadastral check through validateCadastralNumber and receives this fragment as its
     * ButtonSignServiceInterface.
     */
    private ButtonSignService mValidateCadastralNumber;

    /**
     * The bundle is attached with setArguments, so the framework keeps it when it re-creates the
     * fragment.
     */
    public static RequestFragment newInstance(Bundle params) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * LIFECYCLE
     */

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_5_11_request, container, false);

        /*Views*/
        mIinEditText = (EditText) rootView.findViewById(R.id.iin_edittext);
        // Only the initial value comes from preferences; the user may edit it, and the request and
        // the params read the field's text, not the stored value.
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mCadastralEditText = (AutoCompleteTextView) rootView.findViewById(R.id.cadastral_edittext);
        mValidateCadastralNumber = (ButtonSignService) rootView.findViewById(R.id.button_get_cadastral_number);
        // validateCadastralNumber is a field initializer, so it is already non-null when
        // onCreateView runs.
        mValidateCadastralNumber.setCallback(this, getServicePrefix(), getActionBarTitle(), validateCadastralNumber);

        mCadastralEditText.addTextChangedListener(this);

        // Sets the initial button state, so an empty field starts with the button disabled.
        validateForm();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley's cancelAll(tag) cancels queued requests carrying this tag, and cancelled
        // requests deliver no listener callbacks.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    /**
     * UTILS
     */

    private void validateForm() {
        // Whitespace does not count as input: "  12 " enables the button, while "   " trims to ""
        // and disables it.
        if (!mCadastralEditText.getText().toString().trim().isEmpty()) {
            mValidateCadastralNumber.setEnabled(true);
        } else {
            mValidateCadastralNumber.setEnabled(false);
        }
    }

    /**
     * Only the cadastral field is locked; the IIN field stays editable during a request.
     */
    private void setEnable(boolean enable) {
        mCadastralEditText.setEnabled(enable);
    }

    public void hideKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * LISTENER
     */
    private View.OnClickListener validateCadastralNumber = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(v);
            // The loader is shown and the field locked, so the number being checked cannot change
            // while the request runs.
            mValidateCadastralNumber.toggleLoader(true);
            setEnable(false);

            // Sends the current text of both fields, tagged with the service prefix, which is the
            // tag onStop cancels.
            CadastralData.getCadastralDeclaration(getActivity(), mCadastralEditText.getText().toString(), mIinEditText.getText().toString(),
                    getServicePrefix(),
                    new Response.Listener<Cadastral>() {
                        @Override
                        public void onResponse(Cadastral cadastral) {
                            // The number counts as valid only if the response and all four of its
                            // parts are non-null; one null part takes the error branch.
                            if (cadastral != null && cadastral.declarantFL != null && cadastral.financialRatios != null
                                    && cadastral.land != null && cadastral.notification != null) {
                                mValidateCadastralNumber.toggleLoader(false);
                                setEnable(true);
                                // The loader is hidden and the field unlocked before the
                                // programmatic click, which hands control back to the button's own
                                // click handling.
                                mValidateCadastralNumber.performClick();
                            } else {
                                // The pre-click state is reset before the loader is hidden,
                                // leaving the button as it was before the first press.
                                mValidateCadastralNumber.resetPreClickState();
                                mValidateCadastralNumber.toggleLoader(false);
                                setEnable(true);

                                GlobalUtils.showErrorDialog(getString(R.string.error_cadastral_number), getActivity());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("MGOV", "A");
                            mValidateCadastralNumber.resetPreClickState();
                            mValidateCadastralNumber.toggleLoader(false);
                            setEnable(true);

                            // Unlike the invalid-response branch, the dialog here comes from the
                            // shared HTTP error handler.
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    });
        }
    };

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit resets the button's pre-click state, so a check made for earlier text is not
        // kept for the new text.
        mValidateCadastralNumber.resetPreClickState();
        validateForm();
    }
    @Override
    public void onStateChange() {
        // When the button reports a state change, enablement is worked out again from the current
        // cadastral text.
        validateForm();
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        validateForm();
    }

    /**
     * GETTERS
     */

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P5_11.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        // All three params methods build the same two keys from the current field text.
        JSONObject params = new JSONObject();
        try {
            params.put("declarantUin", mIinEditText.getText().toString());
            params.put("cadastralNumber", mCadastralEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // If a put throws, the method returns null instead of a partly filled object.
            params = null;
        }
        return params;
    }

    @Override
    public JSONObject getParamsForMSign() {
        JSONObject params = new JSONObject();
        try {
            params.put("declarantUin", mIinEditText.getText().toString());
            params.put("cadastralNumber", mCadastralEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    @Override
    public JSONObject getParamsForOTP() {
        JSONObject params = new JSONObject();
        try {
            params.put("declarantUin", mIinEditText.getText().toString());
            params.put("cadastralNumber", mCadastralEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    /**
     * Returns the field's current text, which may differ from the IIN stored in preferences.
     */
    @Override public String getIIN() {
        return mIinEditText.getText().toString();
    }



}
