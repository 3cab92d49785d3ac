/*
 * One status step in a payment's history, linked through paymentHistoryId and
 * paymentMessageHistoryId, with a translated status, the request status code and a unified status
 * that selects the dot icon.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.RequestStatus;
import kz.fentabex.egov.mgov.model.oneinbox.HistoryDetail;

public class PaymentMessage implements Serializable {

    public long createdDate;

    public long date;

    public long id;

    public long modifiedDate;

    public long paymentHistoryId;

    public long paymentMessageHistoryId;

    public MultiLanguageText status;

    public RequestStatus statusCode;

    public HistoryDetail.StatusCode unifiedStatus;

    /**
     * Uses the same mapping as HistoryMessage.getDrawableIDByStatus: FINISHED green, IN_PROGRESS
     * blue, ATTENTION orange, PROBLEM red, and null or any other constant gray. The early null
     * return avoids the NullPointerException that a switch on null throws.
     */
    public int getDrawableIDByUnifiedStatus() {
        if (unifiedStatus == null) {
            return R.drawable.inbox_gray_dot;
        }
        switch (unifiedStatus) {
            case FINISHED:
                return R.drawable.inbox_green_dot;
            case IN_PROGRESS:
                return R.drawable.inbox_blue_dot;
            case ATTENTION:
                return R.drawable.inbox_orange_dot;
            case PROBLEM:
                return R.drawable.inbox_red_dot;
            default:
                return R.drawable.inbox_gray_dot;
        }
    }

}
