/*
 * Full payment history entry, extending OneInboxNotification: beneficiary and service names, the
 * amount as a double with its currency, order number, translated status, two status codes, and
 * typed lists of payment documents and payment messages.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.RequestStatus;
import kz.fentabex.egov.mgov.model.oneinbox.HistoryDetail;

public class PaymentHistory extends OneInboxNotification {

    public MultiLanguageText beneficiaryName;

    public long createdDate;

    public String currency;

    public long date;

    public long id;

    public long modifiedDate;

    public String orderNumber;

    public ArrayList<PaymentRecord> paymentDocumentList;

    public ArrayList<PaymentMessage> paymentMessageHistoryList;

    public double price;

    public MultiLanguageText serviceName;

    public MultiLanguageText status;

    public RequestStatus statusCode;

    public HistoryDetail.StatusCode unifiedStatus;

}
