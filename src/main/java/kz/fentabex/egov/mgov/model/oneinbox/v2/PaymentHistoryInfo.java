/*
 * Response wrapper that pairs a PaymentHistory with ResponseInfo.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class PaymentHistoryInfo implements Serializable {

    public PaymentHistory paymentHistory;

    public ResponseInfo responseInfo;

}
