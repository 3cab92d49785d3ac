/*
 * A read-only screen that shows a submitted request's number, service type, status and date, with
 * a button for getting a certificate. onCreateView copies six string arguments into fields and
 * binds the views, and onViewCreated then writes four of those values into the text views. The
 * getParamsFor* methods build the signing payload from the IIN stored in preferences and the
 * cadastral number argument, while getIIN returns the IIN argument. onStop cancels pending
 * requests tagged with the service prefix.
 */
package kz.fentabex.egov.mgov.fragment.s511;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {

    /**
     * The caller must put its values under these keys; a missing key makes getString return null,
     * and the matching text view shows empty text.
     */
    private static final String EXTRA_REQUEST_NUMBER = "requestNumber";
    private static final String EXTRA_SERVICE_TYPE = "serviceType";
    private static final String EXTRA_STATUS_REQUEST = "statusRequest";
    private static final String EXTRA_DATE_REQUEST = "dateRequest";
    private static final String EXTRA_IIN = "iin";
    private static final String EXTRA_CADASTRAL_NUMBER = "cadastralNumber";


    /*Views*/
    private TextView mRequestNumberTextView;
    private TextView mServiceTypeTextView;
    private TextView mStatusRequestTextView;
    private TextView mDateRequestTextView;
    private ButtonSignService mCertificateButton;

    /*Values*/
    private String mRequestNumber;
    private String mServiceType;
    private String mStatusRequest;
    private String mDateRequest;
    /**
     * Filled from the arguments and read only by getIIN; the params methods use the preference
     * value instead.
     */
    private String IIN;
    private String mCadastralNumber;

    public static ResultFragment newInstance(Bundle params) {
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * LIFECYCLE
     */

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_5_11_result, container, false);

        // The fragment must be created with a non-null bundle, otherwise the getString calls below
        // throw a NullPointerException.
        Bundle args = getArguments();

        /*Values*/
        mRequestNumber = args.getString(EXTRA_REQUEST_NUMBER);
        mServiceType = args.getString(EXTRA_SERVICE_TYPE);
        mStatusRequest = args.getString(EXTRA_STATUS_REQUEST);
        mDateRequest = args.getString(EXTRA_DATE_REQUEST);
        IIN = args.getString(EXTRA_IIN);
        mCadastralNumber = args.getString(EXTRA_CADASTRAL_NUMBER);

        /*Views*/
        mRequestNumberTextView = (TextView) rootView.findViewById(R.id.request_number_textview);
        mServiceTypeTextView = (TextView) rootView.findViewById(R.id.service_type_textview);
        mStatusRequestTextView = (TextView) rootView.findViewById(R.id.status_request_textview);
        mDateRequestTextView = (TextView) rootView.findViewById(R.id.date_request_textview);
        mCertificateButton = (ButtonSignService) rootView.findViewById(R.id.button_get_certificate);
        // Uses the three-argument setCallback, so unlike the request screen no extra click
        // listener is passed.
        mCertificateButton.setCallback(this, getServicePrefix(), getActionBarTitle());


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*Values*/
        mRequestNumberTextView.setText(mRequestNumber);
        mServiceTypeTextView.setText(mServiceType);
        mStatusRequestTextView.setText(mStatusRequest);
        mDateRequestTextView.setText(mDateRequest);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every queued Volley request tagged with this service prefix when the fragment
        // stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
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
        JSONObject params = new JSONObject();
        try {
            // The declarant comes from preferences, not the IIN argument, so it can differ from
            // what getIIN returns.
            params.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            params.put("cadastralNumber", mCadastralNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the caller receives null instead of a partial payload.
            params = null;
        }
        return params;
    }

    @Override
    public JSONObject getParamsForMSign() {
        JSONObject params = new JSONObject();
        try {
            params.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            params.put("cadastralNumber", mCadastralNumber);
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
            params.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            params.put("cadastralNumber", mCadastralNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    @Override public String getIIN() {
        // Returns the IIN argument exactly as passed in, which may be null if the bundle lacked
        // it.
        return IIN;
    }
}
