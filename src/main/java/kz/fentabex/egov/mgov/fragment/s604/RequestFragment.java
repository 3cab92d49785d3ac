/*
 * Builds the sign-and-send screen of a request about the signed-in user. onCreateView inflates the
 * layout and gives the continue button this fragment as its callback, together with the service
 * prefix and the action bar title. The getParamsFor methods then supply the parameters for EDS,
 * mSign or OTP signing. All three return the same JSON, with the IIN from the preferences.
 * Subclasses change only getServicePrefix.
 */
package kz.fentabex.egov.mgov.fragment.s604;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for service P6.04 about the signed-in user: sign, send, then the request state.
 */
public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {

    /**
     * The arguments are set on the new instance so that Android can restore them when it
     * re-creates the fragment.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_sign_request, container, false);

        ButtonSignService continueButton = (ButtonSignService) rootView.findViewById(R.id.continue_button);
        // getServicePrefix is overridable, so a subclass such as the P6.08 one passes its own
        // prefix here while sharing this layout.
        continueButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        return rootView;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P6_04.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject obj = new JSONObject();
        try {
            // The declarant and the subject are the same person, so both keys carry the signed-in
            // IIN.
            obj.put("declarantUin", getIIN());
            obj.put("iin", getIIN());
        } catch (JSONException e) {
            // A failed put is only logged, and the object is still returned, possibly without one
            // or both keys.
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // mSign and OTP reuse the EDS parameters, so a change to getParamsForEDS changes all
        // three.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        // Read from the host activity's preferences on each call, so the fragment must be attached
        // at that time.
        return SharedPreferencesUtils.getIin(getActivity());
    }
}
