/*
 * Builds the request form for service P7_01: it fetches the patient's address and primary-care
 * organisation for the stored IIN and shows each behind its own progress bar. It also collects a
 * call reason and optional extra text for a signed request. Both fetches start together in
 * onViewCreated; their callbacks fill mPatientAddress and mMedicalProfile on success and leave
 * them null on error. The fragment is registered with the continue button as both payload callback
 * and form validator. isFormValid demands a non-empty reason and both fetched objects. A text
 * watcher, attached between onStart and onStop, hides the reason warning once text is typed.
 */
package kz.fentabex.egov.mgov.fragment.s701;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.MedicalData;
import kz.fentabex.egov.mgov.logic.PatientAddress;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.MedicalProfile;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher,  ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    /**
     * Null until the address request succeeds, and set back to null on failure; isFormValid treats
     * null as not ready.
     */
    private PatientAddress mPatientAddress;
    /**
     * Null until the health profile request succeeds, and reset to null on failure; isFormValid
     * checks it alongside the address.
     */
    private MedicalProfile mMedicalProfile;

    private ProgressBar mProgressBarGetAddress;
    private TextView mTextViewAddress;
    private ProgressBar mProgressBarGetMedicalOrganization;
    private TextView mTextViewMedicalOrganization;
    private ButtonSignService mContinueButton;
    private EditText mCallReason;
    private EditText mAditionalInfo;
    private TextView mCallReasonWarningTextView;

    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_service_7_01_request, container, false);

        mProgressBarGetAddress = (ProgressBar) mainView.findViewById(R.id.progressBarGetAddress);
        mTextViewAddress = (TextView) mainView.findViewById(R.id.textViewAddress);
        mProgressBarGetMedicalOrganization = (ProgressBar) mainView.findViewById(R.id.progressBarGetMedicalOrganization);
        mTextViewMedicalOrganization = (TextView) mainView.findViewById(R.id.textViewMedicalOrganization);

        mContinueButton = (ButtonSignService) mainView.findViewById(R.id.continue_button);
        // Passing this twice registers the fragment both for the payload callbacks and for
        // isFormValid.
        mContinueButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        mCallReason = (EditText) mainView.findViewById(R.id.callReason);
        mAditionalInfo = (EditText) mainView.findViewById(R.id.aditionalInfo);
        mCallReasonWarningTextView = (TextView) mainView.findViewById(R.id.call_reason_warning_text_view);

        return mainView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The two requests run independently, so either may finish first; each callback touches
        // only its own field and views.
        getData();
        getMedicalOrganizationData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the watcher is attached once per start. Adding it
        // on every restart without removing it would register duplicates.
        mCallReason.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mCallReason.removeTextChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Volley cancels every queued request whose tag equals the service prefix, the string also
        // handed to both MedicalData calls.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    private void validateForm() {
        mContinueButton.setEnabled(mCallReason.getText().toString().length() > 0 &&
                mPatientAddress != null && mMedicalProfile != null);
    }

    private void getData() {
        // Shows the spinner and hides the address text while the request is pending.
        showAddress(false);
        MedicalData.getPatientAddress(getActivity(), getServicePrefix(),
                SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<PatientAddress>() {
                    @Override
                    public void onResponse(PatientAddress response) {
                        mPatientAddress = response;
                        // The address object's objectNumberField is what the user sees as the
                        // address.
                        mTextViewAddress.setText(response.objectNumberField);
                        showAddress(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the field makes isFormValid fail later. The empty view is still
                        // revealed, so the spinner does not keep turning.
                        mPatientAddress = null;
                        mTextViewAddress.setText("");
                        showAddress(true);
                        GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    }
                });

    }

    private void getMedicalOrganizationData() {
        showMedicalOrganization(false);
        MedicalData.getHealthProfile(getActivity(), getServicePrefix(),
                SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<MedicalProfile>() {
                    @Override
                    public void onResponse(MedicalProfile response) {
                        mMedicalProfile = response;
                        // The visible organisation line is the name of the primary-care
                        // organisation from the profile.
                        mTextViewMedicalOrganization.setText(response.medOrgHealthPrimaryCare.name);
                        showMedicalOrganization(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same failure handling as the address: null field, empty text, spinner
                        // hidden and an error dialog.
                        mMedicalProfile = null;
                        mTextViewMedicalOrganization.setText("");
                        showMedicalOrganization(true);
                        GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    }
                });
    }

    /**
     * true is the loaded state, which hides the spinner and shows the text; false is the loading
     * state. After each call exactly one of the two views is visible.
     */
    private void showAddress(boolean hideProgressBar) {
        if (hideProgressBar) {
            mProgressBarGetAddress.setVisibility(View.GONE);
            mTextViewAddress.setVisibility(View.VISIBLE);
        }
        else {
            mProgressBarGetAddress.setVisibility(View.VISIBLE);
            mTextViewAddress.setVisibility(View.GONE);
        }
    }

    private void showMedicalOrganization(boolean hideProgressBar) {
        if (hideProgressBar) {
            mProgressBarGetMedicalOrganization.setVisibility(View.GONE);
            mTextViewMedicalOrganization.setVisibility(View.VISIBLE);
        }
        else {
            mProgressBarGetMedicalOrganization.setVisibility(View.VISIBLE);
            mTextViewMedicalOrganization.setVisibility(View.GONE);
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P7_01.get();
    }


    @Override
    public JSONObject getParamsForEDS() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike the two form fields, the IIN comes from shared preferences, the same source
            // as getIIN.
            jsonObject.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            jsonObject.put("callDoctorReason", mCallReason.getText().toString());
            // The extra text is optional and is sent as an empty string when left blank.
            jsonObject.put("additionalInfo", mAditionalInfo.getText().toString());
        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding whatever keys were put
            // before the failure.
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public JSONObject getParamsForMSign() {

        // The mobile signature and one-time-password flows both reuse the EDS payload unchanged.
        JSONObject jsonObject = getParamsForEDS();
        return jsonObject;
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only hides the warning. Clearing the field does not bring it back; that happens when
     * isFormValid runs.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!mCallReason.getText().toString().isEmpty()) {
            mCallReasonWarningTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Evaluates both conditions without stopping at the first, so an empty reason shows its
     * warning even when data is also missing. For example, a typed reason with a failed address
     * fetch keeps the warning hidden, shows the server error dialog and returns false.
     */
    @Override
    public boolean isFormValid() {
        boolean isFormValid = true;
        if (mCallReason.getText().toString().isEmpty()) {
            mCallReasonWarningTextView.setVisibility(View.VISIBLE);
            isFormValid = false;
        }
        if (mPatientAddress == null || mMedicalProfile == null) {
            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
            isFormValid = false;
        }
        return isFormValid;
    }

}
