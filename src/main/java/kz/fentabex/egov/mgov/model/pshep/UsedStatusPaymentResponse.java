/*
 * Wraps a single UsedPaymentResponseInfoType as the response about a payment's used status; the
 * getter returns null until the setter is called.
 */
package kz.fentabex.egov.mgov.model.pshep;

import java.io.Serializable;

public class UsedStatusPaymentResponse implements Serializable {

	private static final long serialVersionUID = -2233166485522771347L;

	private UsedPaymentResponseInfoType responseInfo;

	public UsedPaymentResponseInfoType getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(UsedPaymentResponseInfoType responseInfo) {
		this.responseInfo = responseInfo;
	}

}
