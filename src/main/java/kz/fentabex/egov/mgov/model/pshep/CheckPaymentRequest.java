/*
 * Carries the fields sent to check a payment: the payer and bank identifiers, the payment time,
 * the kbk, kno and knp codes and the amount. It is a plain bean with no validation, so any field
 * may be null.
 */
package kz.fentabex.egov.mgov.model.pshep;

import java.io.Serializable;

/**
 * 
 * запрос на проверку платежа
 * 
 * 
 */

public class CheckPaymentRequest implements Serializable {

	private static final long serialVersionUID = -8036214851915509238L;

	private String payerIdn;

	private String bankBik;

	private Long payDateTime;

	private String kbk;

	private String kno;

	private String knp;

	/**
	 * The amount is a Float here while CheckPaymentResponseType keeps a BigDecimal, so moving a
	 * value between the two needs an explicit conversion.
	 */
	private Float amount;

	public String getPayerIdn() {
		return payerIdn;
	}

	public void setPayerIdn(String payerIdn) {
		this.payerIdn = payerIdn;
	}

	public String getBankBik() {
		return bankBik;
	}

	public void setBankBik(String bankBik) {
		this.bankBik = bankBik;
	}

	public Long getPayDateTime() {
		return payDateTime;
	}

	public void setPayDateTime(Long payDateTime) {
		this.payDateTime = payDateTime;
	}

	public String getKbk() {
		return kbk;
	}

	public void setKbk(String kbk) {
		this.kbk = kbk;
	}

	public String getKno() {
		return kno;
	}

	public void setKno(String kno) {
		this.kno = kno;
	}

	public String getKnp() {
		return knp;
	}

	public void setKnp(String knp) {
		this.knp = knp;
	}

	public Float getAmount() {
		return amount;
	}

	public void setAmount(Float amount) {
		this.amount = amount;
	}

}
