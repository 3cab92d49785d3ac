/*
 * Billing history response: an array of billing records, the client's billing details, the message
 * limit for a period with the count already sent, and a status with code and message.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class BillingHistory {
	public RecordList recordList;
	public BillingInfo billingInfo;
	public LimitationInfo limitationInfo;
	public Status status;

	/**
	 * Also reused by BillingLimitInfo for its billing details.
	 */
	public class BillingInfo implements Serializable {
		private static final long serialVersionUID = -8545441729338489282L;
		public String clientId;
		public String phoneNumber;
		public String operator;
		public int notificationCost;
	}

	public class Status implements Serializable {
		private static final long serialVersionUID = 6613042882758504412L;
		public int code;
		public String codeName;
		public String message;
	}

	public class LimitationInfo implements Serializable {
		private static final long serialVersionUID = -2532436784248796229L;
		public int limitId;
		public String limitPeriod;
		public int limitMessageCount;
		public int sentMessageCount;
	}

	public class RecordList implements Serializable {
		private static final long serialVersionUID = 2808453907140840561L;
		public BillingRecord[] record;
	}
}
