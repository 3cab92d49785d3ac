package kz.fentabex.egov.mgov.model;

/**
 * Renaming or reordering constants changes name() and ordinal() for code that stores them.
 */
public enum BillingHistoryTypeEnum {
	ALL,
	NOTIFICATION,
	OTP_AUTH
}
