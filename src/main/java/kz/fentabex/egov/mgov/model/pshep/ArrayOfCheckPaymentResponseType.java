/*
 * Wraps the list of payment-check results. getUsedHistory creates an empty list on its first call
 * and returns that same list afterwards, while getResponseCheckPayment returns the field as it
 * stands and can return null.
 */
package kz.fentabex.egov.mgov.model.pshep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArrayOfCheckPaymentResponseType implements Serializable {

	private static final long serialVersionUID = -999902276461501446L;

	/**
	 * 
	 * ответ платежке
	 * 
	 */
	private List<CheckPaymentResponseType> responseCheckPayment;

	public List<CheckPaymentResponseType> getResponseCheckPayment() {
		return responseCheckPayment;
	}

	public List<CheckPaymentResponseType> getUsedHistory() {
		if (responseCheckPayment == null) {
			responseCheckPayment = new ArrayList<CheckPaymentResponseType>();
		}
		return this.responseCheckPayment;
	}

}
