/*
 * Offers the P6_60 service as a screen with no input fields: the continue button signs a request
 * built only from the IIN stored in shared preferences. The EDS, MSign and OTP variants all return
 * the same object from getRequestParams. onStart shows the host activity's header. It casts that
 * activity to BaseServiceActivity, so this fragment must be hosted by one, or the cast throws.
 */
package kz.fentabex.egov.mgov.fragment.p660;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {

    // Components
    private ButtonSignService mContinueButton;

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_p660_request, container, false);

        mContinueButton = (ButtonSignService) rootView.findViewById(R.id.continue_button);
        // This overload passes no form-validation callback, since there is nothing to validate.
        mContinueButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P6_60.get();
    }

    @Override
    public void onStart() {
        // After the superclass start, the header is shown; the cast fails with an exception if the
        // host is not a BaseServiceActivity.
        super.onStart();
        ((BaseServiceActivity)getActivity()).showHeader(true);
    }

    @Override
    public JSONObject getParamsForEDS() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getRequestParams();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    // Utils

    private JSONObject getRequestParams() {
        // The stored IIN fills both the declarant and the subject fields, and messageDate is sent
        // as an empty string.
        JSONObject obj = new JSONObject();
        try {
            obj.put("declarantUin", getIIN());
            obj.put("iin", getIIN());
            obj.put("messageDate", "");
            // With org.json, putting a null value removes the key, so the resulting object has no
            // requestId entry at all.
            obj.put("requestId", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
