/*
 * Outer wrapper that pairs a BillingHistory with the response's ResponseInfo.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class BillingInfo implements Serializable {

    public BillingHistory billingHistory;

    public ResponseInfo responseInfo;

}
