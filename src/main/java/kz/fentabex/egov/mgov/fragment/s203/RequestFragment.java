/*
 * Collects the declarant's and spouse's IINs and names, and hands them to a ButtonSignService that
 * signs and submits the request. Two GetPerson helpers each watch one IIN field and fill the
 * matching name fields. After every edit or IIN update, validateForm decides whether the button is
 * enabled. Watchers are attached in onStart and removed in onStop, and onStop also cancels queued
 * requests tagged with this service's prefix. Middle names are neither required nor sent.
 */
package kz.fentabex.egov.mgov.fragment.s203;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BasePaymentActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.GetPerson;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.AppDetails;
import kz.fentabex.egov.mgov.model.Knp;
import kz.fentabex.egov.mgov.model.TaxStructure;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, ButtonSignService.ButtonSignServiceInterface, GetPerson.GetPersonInterface {

    private EditText mApplicantIINEditText;
    private EditText mIINPartnerEdit;
    private EditText mLastNameEdit;
    private EditText mFirstNameEdit;
    private EditText mMiddleNameEdit;
    private EditText mPartnerLastNameEdit;
    private EditText mPartnerFirstNameEdit;
    private EditText mPartnerMiddleNameEdit;
    private ButtonSignService mNextButton;
    /**
     * Wired to the partner IIN and partner name fields in onCreateView, despite its name;
     * mApplicantIINGetPerson is wired to the applicant fields.
     */
    private GetPerson mMyIINGetPerson;
    private GetPerson mApplicantIINGetPerson;

    private PaymentUtils.TransactionRetrieve mTransaction;
    private ProgressDialog mDialog;

    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.fragment_service_2_03_request, container, false);

        mApplicantIINEditText = (EditText) view.findViewById(R.id.iin_edtitext);
        mLastNameEdit = (EditText) view.findViewById(R.id.lastname_editext);
        mFirstNameEdit = (EditText) view.findViewById(R.id.firstname_edittext);
        mMiddleNameEdit = (EditText) view.findViewById(R.id.middlename_edittext);

        mIINPartnerEdit = (EditText) view.findViewById(R.id.iin_partner_edtitext);
        mPartnerLastNameEdit = (EditText) view.findViewById(R.id.lastname_partner_edittext);
        mPartnerFirstNameEdit = (EditText) view.findViewById(R.id.firstname_partner_edittext);
        mPartnerMiddleNameEdit = (EditText) view.findViewById(R.id.middlename_partner_edittext);


        mNextButton = (ButtonSignService) view.findViewById(R.id.next_button);

        // The fragment is the button's callback, so the button reads its payloads from
        // getParamsForEDS, getParamsForMSign, getParamsForOTP and getIIN.
        mNextButton.setCallback(this, this.getServicePrefix(), this.getActionBarTitle());
        mNextButton.hasAppDetails(true);

        // Adds application details to the JSON the button posts: appType is always added, and
        // payment data only for PAYABLE applications.
        mNextButton.setPostBuilder(new ButtonSignService.AppDetailsInterface() {
            @Override
            public JSONObject getFullJsonPost(JSONObject json, AppDetails appDetails, TaxStructure taxStructure, Knp nkp, float amount) throws JSONException {
                json.put("appType", appDetails.appType);
                if (appDetails.appType.equals("PAYABLE")) {
                    JSONObject paymentData = new JSONObject();
                    // The amount is sent as a string, for example 1500f becomes "1500.0", while
                    // taxId and knpId keep the types their getters and field return.
                    paymentData.put("amount", Float.toString(amount));
                    paymentData.put("taxId", taxStructure.getId());
                    paymentData.put("knpId", nkp.id);
                    json.put("paymentData", paymentData);
                }
                return json;
            }
        });

        mMyIINGetPerson = new GetPerson(getActivity(), this, getServicePrefix(), mIINPartnerEdit, mPartnerFirstNameEdit, mPartnerLastNameEdit, mPartnerMiddleNameEdit);
        mApplicantIINGetPerson = new GetPerson(getActivity(), this, getServicePrefix(), mApplicantIINEditText, mFirstNameEdit, mLastNameEdit, mMiddleNameEdit);
        // The stored IIN is set before the watchers are attached in onStart, so setText triggers
        // no lookup; startRequest runs the first lookup explicitly.
        mApplicantIINEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mApplicantIINGetPerson.startRequest();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        ((BasePaymentActivity) getActivity()).showHeader(true);

        // Attaching here and detaching in onStop keeps edits made while the fragment is stopped
        // from starting lookups or validation, and keeps repeated start/stop cycles from stacking
        // duplicate watchers.
        mIINPartnerEdit.addTextChangedListener(mMyIINGetPerson);
        mApplicantIINEditText.addTextChangedListener(mApplicantIINGetPerson);
        mLastNameEdit.addTextChangedListener(this);
        mFirstNameEdit.addTextChangedListener(this);
        mMiddleNameEdit.addTextChangedListener(this);

        mPartnerLastNameEdit.addTextChangedListener(this);
        mPartnerFirstNameEdit.addTextChangedListener(this);
        mPartnerMiddleNameEdit.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The null check covers the case where no transaction was ever started; only a running
        // task is cancelled.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
        }

        mLastNameEdit.removeTextChangedListener(this);
        mFirstNameEdit.removeTextChangedListener(this);
        mMiddleNameEdit.removeTextChangedListener(this);

        mPartnerLastNameEdit.removeTextChangedListener(this);
        mPartnerFirstNameEdit.removeTextChangedListener(this);
        mPartnerMiddleNameEdit.removeTextChangedListener(this);


        mIINPartnerEdit.removeTextChangedListener(mMyIINGetPerson);
        mApplicantIINEditText.removeTextChangedListener(mApplicantIINGetPerson);

        // Drops every request in the shared queue tagged with this service prefix, the same tag
        // given to both GetPerson helpers and the sign button.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P2_03.get();
    }

    public void hideKeyboard(View v) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any keystroke in one of the six name fields re-runs validation.
        validateForm();
    }

    @Override
    public void onUpdateIIn() {
        validateForm();
    }

    /**
     * Enables the button only if both IINs trim to exactly 12 characters, both GetPerson helpers
     * report a valid IIN, and both surnames and first names are non-empty. For example, "
     * 123456789012 " trims to 12 characters and passes the length check.
     */
    public void validateForm() {
        mNextButton.setEnabled(
                this.notEmpty(mApplicantIINEditText) &&
                        mApplicantIINEditText.getText().toString().trim().length() == 12 &&
                        mMyIINGetPerson.isValidIIN() &&
                        this.notEmpty(mLastNameEdit) &&
                        this.notEmpty(mFirstNameEdit) &&
                        this.notEmpty(mIINPartnerEdit) &&
                        mIINPartnerEdit.getText().toString().trim().length() == 12 &&
                        mApplicantIINGetPerson.isValidIIN() &&
                        this.notEmpty(mPartnerLastNameEdit) &&
                        this.notEmpty(mPartnerFirstNameEdit)
        );
    }

    /**
     * Does not trim, so a field holding only spaces counts as filled, although the payload
     * builders trim it to an empty string.
     */
    private boolean notEmpty(TextView v) {
        return !v.getText().toString().isEmpty();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject params = new JSONObject();
        JSONObject declarantFIO = new JSONObject();
        JSONObject spouseFIO = new JSONObject();

        try {
            params.put("declarantIin", mApplicantIINEditText.getText().toString().trim());
            declarantFIO.put("surname", mLastNameEdit.getText().toString().trim());
            declarantFIO.put("name", mFirstNameEdit.getText().toString().trim());
            spouseFIO.put("surname", mPartnerLastNameEdit.getText().toString().trim());
            spouseFIO.put("name", mPartnerFirstNameEdit.getText().toString().trim());
            params.put("declarantFio", declarantFIO);
            params.put("spouseFio", spouseFIO);
        } catch (JSONException ex) {
            ex.printStackTrace();
            params = null;
        }

        return params;
    }

    @Override
    public JSONObject getParamsForMSign() {
        JSONObject params = new JSONObject();
        JSONObject declarantFIO = new JSONObject();
        JSONObject spouseFIO = new JSONObject();

        try {
            params.put("declarantIin", mApplicantIINEditText.getText().toString().trim());
            declarantFIO.put("surname", mLastNameEdit.getText().toString().trim());
            declarantFIO.put("name", mFirstNameEdit.getText().toString().trim());
            spouseFIO.put("surname", mPartnerLastNameEdit.getText().toString().trim());
            spouseFIO.put("name", mPartnerFirstNameEdit.getText().toString().trim());
            params.put("declarantFio", declarantFIO);
            params.put("spouseFio", spouseFIO);
        } catch (JSONException ex) {
            ex.printStackTrace();
            params = null;
        }

        return params;
    }

    @Override
    public JSONObject getParamsForOTP() {
        JSONObject params = new JSONObject();
        JSONObject declarantFIO = new JSONObject();
        JSONObject spouseFIO = new JSONObject();

        try {
            params.put("declarantIin", mApplicantIINEditText.getText().toString().trim());
            params.put("appType", "PAYABLE");
            declarantFIO.put("surname", mLastNameEdit.getText().toString().trim());
            declarantFIO.put("name", mFirstNameEdit.getText().toString().trim());
            spouseFIO.put("surname", mPartnerLastNameEdit.getText().toString().trim());
            spouseFIO.put("name", mPartnerFirstNameEdit.getText().toString().trim());
            params.put("declarantFio", declarantFIO);
            params.put("spouseFio", spouseFIO);
        } catch (JSONException ex) {
            ex.printStackTrace();
            params = null;
        }

        return params;
    }

    @Override
    public String getIIN() {
        return mApplicantIINEditText.getText().toString().trim();
    }

}
