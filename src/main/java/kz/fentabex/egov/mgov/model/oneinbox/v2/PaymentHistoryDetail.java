/*
 * Same fields as PaymentHistory, except that paymentDocumentList and paymentMessageHistoryList are
 * plain strings rather than lists, and the class does not extend OneInboxNotification. Record
 * embeds it as its paymentHistory field.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.RequestStatus;
import kz.fentabex.egov.mgov.model.oneinbox.HistoryDetail;

public class PaymentHistoryDetail implements Serializable {

    public MultiLanguageText beneficiaryName;

    public long createdDate;

    public String currency;

    public long date;

    public long id;

    public long modifiedDate;

    public String orderNumber;

    public String paymentDocumentList;

    public String paymentMessageHistoryList;

    public double price;

    public MultiLanguageText serviceName;

    public MultiLanguageText status;

    public RequestStatus statusCode;

    public HistoryDetail.StatusCode unifiedStatus;

}
