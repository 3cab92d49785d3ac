/*
 * A button that runs the approval action held in availableAction when tapped. For AGREE or REJECT
 * it shows a dialog of confirmation types. EDS opens the certificate-signing screen, and mSign
 * loads the user's phones, then their certificates, posts the action execution and finally loads
 * the request state to open the request detail screen. Payment codes open the payment activity
 * instead. The setters must be called before a click, because onClick and the network callbacks
 * read those fields directly. One CustomDialog is reused for every list, and one ProgressDialog
 * field spans each chain of requests.
 */
package kz.fentabex.egov.mgov.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseActivity;
import kz.fentabex.egov.mgov.activity.BasePaymentActivity;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.fragment.DefaultApprovalCertificateFragment;
import kz.fentabex.egov.mgov.fragment.DefaultServicePayDetailFragment;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.logic.oneinbox.OneInboxData;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.approval.Action;
import kz.fentabex.egov.mgov.model.approval.AvailableAction;
import kz.fentabex.egov.mgov.model.approval.ConfirmType;
import kz.fentabex.egov.mgov.model.approval.ConfirmTypeCode;
import kz.fentabex.egov.mgov.model.approval.MSignInfo;
import kz.fentabex.egov.mgov.model.approval.Phone;
import kz.fentabex.egov.mgov.model.approval.PhoneInfo;
import kz.fentabex.egov.mgov.model.approval.ProcessRequest;
import kz.fentabex.egov.mgov.model.approval.ReceiveResponse;
import kz.fentabex.egov.mgov.model.approval.XmlForSign;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

/**
 * Класс компонента для обработки действий коннекта сагнинга сервиса
 */
public class ButtonActionSignService extends Button implements View.OnClickListener {

    /**
     * Read at the start of onClick; it must be set before the first tap.
     */
    private AvailableAction availableAction;
    private String serviceCode;
    private String requestNumber;
    /**
     * A primitive, so it is 0 until setProcessId is called.
     */
    private long processId;
    private MultiLanguageText serviceName;
    /**
     * Holds only the most recently shown dialog; each showProgressDialog replaces the reference.
     */
    private ProgressDialog progressDialog;

    /**
     * The same dialog shows the confirmation types, then the phone list, then the certificate
     * list, with its content swapped in place.
     */
    private CustomDialog actionTypes;

    public ButtonActionSignService(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ButtonActionSignService(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(this);
        actionTypes = new CustomDialog(getContext(), 2);
    }

    public void setAvailableAction(AvailableAction availableAction) {
        this.availableAction = availableAction;
    }

    private void getPhoneNumbers() {
        showProgressDialog();
        OneInboxData.getUserPhones(getContext(), serviceCode, new Response.Listener<MSignInfo>() {
            @Override
            public void onResponse(final MSignInfo signInfo) {
                dismissProgressDialog();
                actionTypes.setTitle(getContext().getString(R.string.choose_phone_number_title));
                actionTypes.toggleDataLoading(false);
                // The dialog is shown before its items are set, so it is visible while the list is
                // filled in.
                actionTypes.show();

                actionTypes.setItems(signInfo.phones, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Passes the same dialog on, so the certificate list replaces the phone
                        // list without opening a new window.
                        chooseCertificate(signInfo.phones[position], actionTypes);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dismissProgressDialog();
                e.printStackTrace();
                GlobalUtils.handleHttpError(getContext(), e);
            }
        });
    }

    private void chooseCertificate(final Phone phone, final CustomDialog dialog) {
        // Clears the phone list first; otherwise the certificate items would be added to the old
        // content.
        dialog.clearContentView();
        dialog.setTitle(getContext().getString(R.string.choose_certificate_alt));
        dialog.setItems(phone.certificateData,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request starts, so the progress
                        // dialog is the only thing on screen during the call.
                        signByMSign(phone.phoneNumber, phone.certificateData[position].certificateSerialNumber);
                    }
                });
    }

    private void signByMSign(String phone_number, BigInteger certificateSerialNumber) {

        ProcessRequest request = new ProcessRequest();
        request.actionCode = availableAction.action.code;
        request.confirmTypeCode = ConfirmTypeCode.mSign;

        request.phoneInfo = new PhoneInfo();
        request.phoneInfo.phone_number = phone_number;
        request.phoneInfo.certificateSerialNumber = certificateSerialNumber;

        // On this route the XML payloads are converted without any local signing step. The EDS
        // route in onClick passes xmlForSigns to the certificate fragment instead.
        request.signedXmls = XmlForSign.convertXmlForSignToSignedXmlWithoutSigning(availableAction.xmlForSigns);

        showProgressDialog();
        // On success the progress dialog stays open; getRequestState dismisses it, so a single
        // dialog covers both requests.
        OneInboxData.postActionExecution(getContext(), serviceCode, requestNumber, processId, request, new Response.Listener<ReceiveResponse>() {
            @Override
            public void onResponse(ReceiveResponse response) {
                getRequestState(requestNumber);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dismissProgressDialog();
                e.printStackTrace();
                GlobalUtils.handleHttpError(getContext(), e);
            }
        });
    }

    /**
     * The parameter shadows the field, but both hold the same value when it is called from
     * signByMSign.
     */
    private void getRequestState(final String requestNumber) {
        ServiceRequestData.getState(getContext(), serviceCode, requestNumber, new Response.Listener<RequestState>() {
            @Override
            public void onResponse(RequestState response) {
                dismissProgressDialog();
                BaseServiceActivity.start((BaseActivity) getContext(),
                        requestNumber,
                        GlobalUtils.convertMultiLanguageTextToName(serviceName),
                        BaseServiceActivity.StartActivityFrom.REQUEST_DETAIL,
                        DefaultServicePayDetailFragment.getBundle(
                                response,
                                requestNumber,
                                serviceCode,
                                serviceName.toString()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dismissProgressDialog();
                // On an error the user is shown the HTTP error, and closing that dialog also goes
                // back from the hosting activity.
                GlobalUtils.handleHttpError(getContext(), e, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        ((BaseActivity) getContext()).onBackPressed();
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        final Action.ActionCode actionCode = availableAction.action.code;

        if (actionCode == Action.ActionCode.AGREE || actionCode == Action.ActionCode.REJECT) {

            actionTypes.show();
            actionTypes.setTitle(getContext().getString(R.string.title_choose_signing));
            // The confirm types are copied into a list and cast to a raw List to fit setItems;
            // adapter positions then index that copy.
            actionTypes.setItems((List) new ArrayList<>(availableAction.confirmTypes), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ConfirmType item = (ConfirmType) parent.getAdapter().getItem(position);
                    // A confirmation code other than EDS or mSign does nothing except close the
                    // dialog.
                    switch (item.code) {
                        case EDS:
                            MultiLanguageName name = GlobalUtils.convertMultiLanguageTextToName(serviceName);
                            Bundle data = DefaultApprovalCertificateFragment.getBundle(getContext(),
                                    requestNumber,
                                    serviceCode,
                                    serviceName.toString(),
                                    processId,
                                    item.code,
                                    actionCode, availableAction.xmlForSigns);
                            // Casts the context to BaseActivity, so this button must live inside
                            // one.
                            BaseServiceActivity.start((BaseActivity) getContext(), serviceCode, name, BaseServiceActivity.StartActivityFrom.CERTIFICATE_SIGN, data);
                            break;
                        case mSign:
                            getPhoneNumbers();
                            break;
                    }
                    // The dialog closes right after an mSign choice. getPhoneNumbers shows it
                    // again only when its asynchronous response arrives.
                    actionTypes.dismiss();
                }
            });
        } else if (actionCode == Action.ActionCode.CONTINUE_WITH_PAYMENT || actionCode == Action.ActionCode.CONTINUE_WITHOUT_PAYMENT || actionCode == Action.ActionCode.PAY) {
            // Any action code outside these two groups makes the tap do nothing.
            BasePaymentActivity.start(getContext(),
                    serviceCode,
                    GlobalUtils.convertMultiLanguageTextToName(serviceName),
                    requestNumber,
                    processId,
                    actionCode);
        }
    }

    public void setServiceName(MultiLanguageText serviceName) {
        this.serviceName = serviceName;
    }

    public void serServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    /**
     * The boxed argument is unboxed into the long field, so passing null throws a
     * NullPointerException.
     */
    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    public void showProgressDialog() {
        // The dialog is indeterminate; the last argument is true.
        progressDialog = ProgressDialog.show(getContext(), "", getContext().getString(R.string.title_wait_transaction), true);
    }

    public void dismissProgressDialog() {
        // This assumes showProgressDialog has run at least once, because the field starts out
        // null.
        progressDialog.dismiss();
    }
}
