/*
 * Shows one IIN field, prefilled from stored preferences, and enables the request button only
 * while the trimmed text is exactly 12 characters long. The fragment itself is the field's
 * TextWatcher; it is attached in onResume and removed in onPause, so the button is re-evaluated
 * once on each resume. The same trimmed IIN is the only value in the JSON payload built for each
 * of the three signing paths (EDS, mobile sign, OTP), and getIIN returns that value too. Stopping
 * the fragment cancels queued requests tagged with this service's prefix.
 */
package kz.fentabex.egov.mgov.fragment.s3004;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, ButtonSignService.ButtonSignServiceInterface {

    private EditText mIinEditText;
    private ButtonSignService mRequestButton;

    /**
     * The bundle becomes the fragment's arguments, so it is kept when the system recreates the
     * fragment.
     */
    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P30_04.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_service_30_04_request, container, false);

        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        // The stored IIN is filled in here, before the watcher is attached in onResume; the button
        // state for this text is computed in onResume.
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mRequestButton = (ButtonSignService) view.findViewById(R.id.request_button);
        // Registers this fragment with the sign button as the source of the payloads and the IIN,
        // together with the service prefix and the action bar title.
        mRequestButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIinEditText.addTextChangedListener(this);
        // Called by hand because the prefilled text was set while no watcher was attached; the
        // arguments are unused, as the method reads the field directly.
        onTextChanged(mIinEditText.getText(), 0, 0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the watcher here pairs with adding it in onResume, so the field never holds the
        // same watcher twice.
        mIinEditText.removeTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels requests in the shared Volley queue whose tag is this service's prefix, so no
        // response for them arrives after the fragment has stopped.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The button is disabled first and enabled again only if the check passes, so every other
        // length leaves it off.
        mRequestButton.setEnabled(false);

        // The request button is enabled only for a full 12-digit IIN
        String param = mIinEditText.getText().toString().trim();
        // Length is counted after trimming. For example, " 123456789012 " becomes 12 characters
        // and enables the button, while an 11-character entry leaves it disabled.
        if (!param.isEmpty() && param.length() == 12) {
            mRequestButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject params = new JSONObject();
        try {
            params.put("iin", mIinEditText.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null instead of a partial object when the JSON cannot be built.
            params = null;
        }
        return params;
    }

    @Override
    public JSONObject getParamsForMSign() {
        JSONObject params = new JSONObject();
        try {
            params.put("iin", mIinEditText.getText().toString().trim());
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
            params.put("iin", mIinEditText.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    @Override
    public String getIIN() {
        // Returns the trimmed text, the same value the payload methods send.
        return mIinEditText.getText().toString().trim();
    }
}
