/*
 * Lets the user enter an IIN or BIN, checks that it parses as a long, and sends it, with the
 * logged-in user's own IIN when not a guest, as a departure query tagged with this screen's
 * service prefix. The response callback either shows an error dialog, for a returned error code or
 * an empty response, or replaces the container with ResultFragment holding the result. onStop
 * cancels every queued request with the same prefix and resets the button and field by hand.
 */
package kz.fentabex.egov.mgov.fragment.sr14;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.DepartureDictionary;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener {

    private EditText editText_Iin;
    private ButtonWithLoader mSend;
    private TextView warning;

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_service_sr_14_request, container, false);
        editText_Iin = (EditText) result.findViewById(R.id.editTextIin);
        mSend = (ButtonWithLoader) result.findViewById(R.id.continue_button);

        warning = (TextView) result.findViewById(R.id.warning_text);

        // Guests get an empty field; logged-in users get their own stored IIN prefilled, which
        // they can still edit.
        if(!SharedPreferencesUtils.getLoggedAsGuest(getActivity())){
            editText_Iin.setText(SharedPreferencesUtils.getIin(getActivity().getBaseContext()).toString());
        }


        mSend.setOnClickListener(this);
        return result;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any check, so a validation warning is not covered by it.
        hideKeyboardForFocus();

        switch (v.getId()) {
            case R.id.continue_button:
                // The field stays disabled while a request is in flight. It is enabled again when
                // validation fails, when a response arrives, when an error arrives, or when the
                // screen stops.
                editText_Iin.setEnabled(false);
                if (TestIfSend()) {
                    sendRequest();
                } else {
                    editText_Iin.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The service prefix is the same value passed to sendDepartureRequest, so only this
        // service's requests are cancelled.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        // A cancelled request never calls back, so the screen is reset here.
        mSend.toggleLoader(false);
        editText_Iin.setEnabled(true);
    }

    /**
     * Returns true only when the whole text parses as a long, showing the warning otherwise. For
     * example "123456789012" passes, while "", "12a" or a number longer than 19 digits fails. A
     * leading sign such as "-5" also passes.
     */
    private boolean TestIfSend() {
        boolean result = false;

        /**
         * Checking if text field is numeric
         */
        warning.setVisibility(View.GONE);
        try {
            Long.parseLong(editText_Iin.getText().toString());
            result = true;
        } catch (NumberFormatException e) {
            result = false;
            warning.setVisibility(View.VISIBLE);
        }

        return result;
    }

    private void sendRequest() {
        // The loader is turned on before the params are built and is turned off by the
        // response or error callback, or when the screen stops.
        mSend.toggleLoader(true);

        JSONObject params = new JSONObject();

        try {
            // declarantUin is only added for logged-in users, matching the prefill in
            // onCreateView.
            if(!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
                params.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            }
            // The raw text is sent rather than the parsed number, so leading zeros such as
            // "0123..." are kept.
            params.put("requestedIinOrBin", editText_Iin.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            editText_Iin.setEnabled(true);
        }


        // The request is sent even when building the params threw; params then holds whatever was
        // put before the failure.
        ServiceRequestData.sendDepartureRequest(getActivity(),
                getServicePrefix(),
                params,
                new Response.Listener<DepartureDictionary>(){
                    @Override
                    public void onResponse(DepartureDictionary departureRequest) {

                        // When the fragment is no longer attached, the callback returns before
                        // touching any view; onStop has already reset the button and field in that
                        // case.
                        if (getActivity() == null) return;

                        mSend.toggleLoader(false);

                        if (departureRequest != null) {
                            // isKnownErrorCode shows its own dialog, so any non-empty error code
                            // stops navigation here and the user stays on this screen.
                            if (!isKnownErrorCode(departureRequest.errorCode)) {
                                ResultFragment resultFragment = ResultFragment.newInstance(new Bundle(),departureRequest, ServicePrefixEnum.SR_14.get());
                                getActivity()
                                        .getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, resultFragment)
                                        .addToBackStack(null)
                                        .commit();
                            }
                        } else {
                            GlobalUtils.showErrorDialog(getString(R.string.empty_list),getActivity());
                        }
                        editText_Iin.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;

                        mSend.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                        editText_Iin.setEnabled(true);
                    }
                }
        );
    }
    /**
     * Null or empty means success and returns false. "err.code.018" and "err.code.048" each show
     * their own message, and any other non-empty code shows the generic one. Every non-empty code
     * returns true.
     */
    private boolean isKnownErrorCode(String errorCode){
        if ((errorCode == null) || (errorCode.isEmpty()))
            return false;

        if(errorCode.equals("err.code.018")) {
            GlobalUtils.showErrorDialog(getString(R.string.service_sr14_error_code_018), getActivity());
            return true;
        } else if(errorCode.equals("err.code.048")) {
            GlobalUtils.showErrorDialog(getString(R.string.service_sr14_error_code_048), getActivity());
            return true;
        } else {
            GlobalUtils.showErrorDialog(getString(R.string.service_error_generic), getActivity());
            return true;
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_14.get();
    }
}
