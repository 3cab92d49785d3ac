/*
 * Aggregates a billing query result: status, account info, sending limits, the record list, and
 * summary totals for records, messages sent and cost.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

public class BillingData implements Serializable {

	public BillingStatus status;
	public BillingInfo billingInfo;
	public BillingLimitationInfo limitationInfo;
	public BillingRecords recordList;
	
	public int totalRecordCount;
	public int totalSentMessageCount;
	public int totalRecordCostAmount;
	
	
}
