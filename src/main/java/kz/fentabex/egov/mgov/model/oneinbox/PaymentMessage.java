/*
 * One message in a payment's history; it carries its status in three forms and maps the unified
 * one to a colored dot.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.RequestStatus;

/**
 * <p>PaymentMessage class.</p>
 *
 */
public class PaymentMessage implements Serializable {

    public long id;
    public long createdDate;
    public long modifiedDate;
    public long paymentMessageHistoryId;
    public long date;
    public String applicantIinBin;
    public HistoryDetail.StatusCode unifiedStatus;
	public RequestStatus statusCode;
    public MultiLanguageText status;
    public long paymentHistoryId;
    
    /**
     * Same mapping as the request list: FINISHED gives green, IN_PROGRESS blue, ATTENTION orange
     * and PROBLEM red, while NONE and null give gray. The early null return keeps the switch from
     * throwing NullPointerException.
     */
    public int getDrawableIDByUnifiedStatus() {
		
		if (unifiedStatus == null)
			return R.drawable.inbox_gray_dot;
		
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
