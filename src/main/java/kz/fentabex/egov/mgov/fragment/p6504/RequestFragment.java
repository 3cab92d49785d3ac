/*
 * A form for the P65_04 service where the user types an organisation name, and the sign button
 * stays disabled while that field is empty. The button gets this fragment both as its signing
 * callback and as its form-validation callback. When it signs, it reads the payload from
 * getParamsForEDS, which the MSign and OTP variants reuse. That payload pairs the IIN stored in
 * shared preferences with the typed name. isFormValid always returns true, so the text watcher's
 * enable and disable calls are the only gate on sending.
 */
package kz.fentabex.egov.mgov.fragment.p6504;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    // Components
    private EditText orgNameEditText;
    private ButtonSignService sendButton;

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_p6504_request, container, false);

        orgNameEditText = (EditText) rootView.findViewById(R.id.org_name_edittext);
        // The watcher uses sendButton, which is assigned only further down; this works because the
        // watcher runs on later edits, after onCreateView has finished.
        orgNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button state follows the whole field after every edit: typing "A" enables
                // it, and deleting that last character disables it again.
                if(orgNameEditText.getText().toString() == null || "".equals(orgNameEditText.getText().toString())) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sendButton = (ButtonSignService) rootView.findViewById(R.id.send_button);
        // The field is empty when the view is created, so the button starts disabled until the
        // watcher sees text.
        sendButton.setEnabled(false);
        // This fragment is passed twice, as the signing interface and as the validation interface,
        // together with the service prefix and the title the button uses.
        sendButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());

        return rootView;
    }

    @Override
    public JSONObject getParamsForEDS() {
        // The payload is built fresh from the current field text on each call, so it reflects
        // whatever was typed at the moment of signing.
        JSONObject obj = new JSONObject();

        try {
            obj.put("declarantUin", getIIN());
            obj.put("orgName", orgNameEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // All three signing methods send the same payload.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P65_04.get();
    }

    @Override
    public boolean isFormValid() {
        return true;
    }
}
