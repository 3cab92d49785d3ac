/*
 * Groups one billing response body: account details, limit counters, the list of billing records
 * and a status block.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;
import java.util.ArrayList;

public class BillingHistory implements Serializable {

    public BillingInfoDetail billingInfo;

    public BillingLimitationInfo limitationInfo;

    public ArrayList<BillingRecord> recordList;

    public BillingStatus status;

}
