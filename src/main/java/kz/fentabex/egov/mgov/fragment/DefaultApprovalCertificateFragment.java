/*
 * Signs a set of XML documents with the user's certificate and submits them as an approval action
 * on a request. getBundle builds the arguments, newInstance attaches them, and onCreate reads them
 * back into fields. signAndSendXml then signs every XML, wraps the results with the confirm type
 * and action code in a ProcessRequest, and posts it through OneInboxData. Success reloads the
 * request's state, and any failure re-enables the controls. The certificate path, password,
 * buttons and service prefix are inherited from DefaultCertificateFragment.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.oneinbox.OneInboxData;
import kz.fentabex.egov.mgov.model.approval.Action;
import kz.fentabex.egov.mgov.model.approval.ConfirmTypeCode;
import kz.fentabex.egov.mgov.model.approval.ProcessRequest;
import kz.fentabex.egov.mgov.model.approval.ReceiveResponse;
import kz.fentabex.egov.mgov.model.approval.SignedXml;
import kz.fentabex.egov.mgov.model.approval.XmlForSign;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class DefaultApprovalCertificateFragment extends DefaultCertificateFragment {

    /**
     * getBundle writes these keys and onCreate reads them, so the two must keep the same names.
     */
    public static final String DATA_APPROVAL_CERTIFICATE_PROCESS_ID = "DATA_APPROVAL_CERTIFICATE_PROCESS_ID";
    public static final String DATA_APPROVAL_CERTIFICATE_CONFIRM_TYPE_CODE = "DATA_APPROVAL_CERTIFICATE_CONFIRM_TYPE_CODE";
    public static final String DATA_APPROVAL_CERTIFICATE_ACTION_CODE = "DATA_APPROVAL_CERTIFICATE_ACTION_CODE";
    public static final String DATA_APPROVAL_CERTIFICATE_XMLS_TO_SIGN = "DATA_APPROVAL_CERTIFICATE_XMLS_TO_SIGN";

    private long mProcessId;
    private ConfirmTypeCode confirmTypeCode;
    private Action.ActionCode actionCode;
    private ArrayList<XmlForSign> xmlForSignsList;
    private String mRequestNumber;

    public static DefaultApprovalCertificateFragment newInstance(Bundle bdl) {
        DefaultApprovalCertificateFragment defaultApprovalCertificateFragment = new DefaultApprovalCertificateFragment();
        defaultApprovalCertificateFragment.setArguments(bdl);
        return defaultApprovalCertificateFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be present, which newInstance with a getBundle result ensures. A
        // missing process id reads as 0, and a missing serializable reads as null.
        servicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mProcessId = getArguments().getLong(DATA_APPROVAL_CERTIFICATE_PROCESS_ID);
        confirmTypeCode = (ConfirmTypeCode) getArguments().getSerializable(DATA_APPROVAL_CERTIFICATE_CONFIRM_TYPE_CODE);
        actionCode = (Action.ActionCode) getArguments().getSerializable(DATA_APPROVAL_CERTIFICATE_ACTION_CODE);
        xmlForSignsList = (ArrayList<XmlForSign>) getArguments().getSerializable(DATA_APPROVAL_CERTIFICATE_XMLS_TO_SIGN);
    }

    @Override
    protected void signAndSendXml() {

        ProcessRequest processRequest = new ProcessRequest();
        processRequest.confirmTypeCode = confirmTypeCode;
        processRequest.actionCode = actionCode;

        // The list of XMLs to sign must be non-null, and its size sets the capacity.
        ArrayList<SignedXml> signedXmls = new ArrayList<>(xmlForSignsList.size());

        for (XmlForSign xmlForSign : xmlForSignsList) {
            SignedXml signedXml = new SignedXml();
            // Each signed entry keeps the id of its source XML, so the server can match signature
            // to document.
            signedXml.id = xmlForSign.id;
            try {
                signedXml.signedXml = GlobalUtils.signXML(xmlForSign.xml, certificatePath, password);
                signedXmls.add(signedXml);
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing is posted: the sign error is shown, as in DefaultCertificateFragment, and
                // the controls are re-enabled so the user can try again.
                certificateButton.setEnabled(true);
                requestButton.toggleLoader(false);
                GlobalUtils.showErrorDialog(getString(R.string.error_sign_certificate), getActivity());
                return;
            }
        }

        processRequest.signedXmls = signedXmls;

        OneInboxData.postActionExecution(getActivity(), servicePrefix, mRequestNumber, mProcessId, processRequest,
                new Response.Listener<ReceiveResponse>() {
                    @Override
                    public void onResponse(final ReceiveResponse response) {
                        Log.d("Certificate", response.toString());
                        // On success the request state is reloaded by request number so the screen
                        // shows the result of the action.
                        loadRequestState(mRequestNumber);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the controls are re-enabled so the user can retry;
                        // the HTTP error is then reported through GlobalUtils.
                        certificateButton.setEnabled(true);
                        requestButton.toggleLoader(false);
                        error.printStackTrace();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Builds the arguments that onCreate expects and adds the user's IIN from preferences and the
     * action bar title; neither of these two is read in this class.
     */
    public static Bundle getBundle(Context context, String requestNumber, String servicePrefix, String actionBarTitle,
                                   long processId, ConfirmTypeCode confirmTypeCode, Action.ActionCode actionCode,
                                   ArrayList<XmlForSign> xmlsToSign) {
        Bundle bdl = new Bundle();

        bdl.putString(ExtrasUtils.EXTRA_USER_IIN, SharedPreferencesUtils.getIin(context));
        bdl.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        bdl.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        bdl.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, actionBarTitle);
        bdl.putLong(DATA_APPROVAL_CERTIFICATE_PROCESS_ID, processId);
        bdl.putSerializable(DATA_APPROVAL_CERTIFICATE_CONFIRM_TYPE_CODE, confirmTypeCode);
        bdl.putSerializable(DATA_APPROVAL_CERTIFICATE_ACTION_CODE, actionCode);
        bdl.putSerializable(DATA_APPROVAL_CERTIFICATE_XMLS_TO_SIGN, xmlsToSign);

        return bdl;
    }
}
