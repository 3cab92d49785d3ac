package kz.fentabex.egov.mgov.model.pshep;

/**
 * Outcome of check-pay, same shape as ResponseInfoType.
 */
public class UsedPaymentResponseInfoType extends ResponseInfoType {
	private static final long serialVersionUID = 1L;
}
