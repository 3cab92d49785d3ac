/*
 * Lists the four ways an action can be confirmed.
 */
package kz.fentabex.egov.mgov.model.approval;

public enum ConfirmTypeCode {
	EDS,
	mSign,
	OTP,
	WITHOUT_EDS
}
