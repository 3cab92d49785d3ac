/*
 * Billing limit response: billing details reused from BillingHistory, a messages limit and a
 * status, alongside response info.
 */
package kz.fentabex.egov.mgov.model;

public class BillingLimitInfo {
	public BillingInformation billingInformation;
	public ResponseInfo responseInfo;

	public class BillingInformation{
		public BillingHistory.BillingInfo billingInfo;
		public MessagesLimit limitationInfo;
		public Status status;
	}

	public class Status{
		public int code;
		public String codeName;
		public String message;
	}

}
