/*
 * Response to a payment check, holding a ResponseInfoType and the wrapper of per-payment results.
 * The two ResponseInfoType fields, responseInfo and responseInfoType, each have their own
 * accessors and are stored independently, so setting one leaves the other unchanged.
 */
package kz.fentabex.egov.mgov.model.pshep;

import java.io.Serializable;

public class CheckPaymentResponse implements Serializable {

	private static final long serialVersionUID = 1878607253797114791L;

	private ResponseInfoType responseInfo;

	private ArrayOfCheckPaymentResponseType responseCheckPayments;

	private ResponseInfoType responseInfoType;

	public ResponseInfoType getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(ResponseInfoType responseInfo) {
		this.responseInfo = responseInfo;
	}

	/**
	 * Returns the wrapper as stored, possibly null; only the list inside the wrapper is created on
	 * demand.
	 */
	public ArrayOfCheckPaymentResponseType getResponseCheckPayments() {
		return responseCheckPayments;
	}

	public void setResponseCheckPayments(
			ArrayOfCheckPaymentResponseType responseCheckPayments) {
		this.responseCheckPayments = responseCheckPayments;
	}

	public ResponseInfoType getResponseInfoType() {
		return responseInfoType;
	}

	public void setResponseInfoType(ResponseInfoType responseInfoType) {
		this.responseInfoType = responseInfoType;
	}

}
