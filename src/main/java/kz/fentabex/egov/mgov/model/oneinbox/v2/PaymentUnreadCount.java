/*
 * Holds the unread payment count with the response's ResponseInfo, behind plain getters and
 * setters.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class PaymentUnreadCount implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable after compatible edits
	 * to this class; changing the value makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 2881072455549583238L;

	private int paymentUnreadCount;

	private ResponseInfo responseInfo;

	public int getPaymentUnreadCount() {
		return paymentUnreadCount;
	}

	public void setPaymentUnreadCount(int _paymentUnreadCount) {
		this.paymentUnreadCount = _paymentUnreadCount;
	}

	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(ResponseInfo _responseInfo) {
		this.responseInfo = _responseInfo;
	}


}
