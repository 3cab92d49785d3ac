/*
 * Describes one checked payment. It has the same identifying fields as CheckPaymentRequest, with
 * the amount as a BigDecimal, plus a reference, a status string and the wrapped usage history. All
 * accessors store and return references directly, with no copying or checks.
 */
package kz.fentabex.egov.mgov.model.pshep;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 
 * ответ платежке
 * 
 * 
 */
public class CheckPaymentResponseType implements Serializable {

	private static final long serialVersionUID = 5685967560503133990L;

	private String payerIdn;

	private String bankBik;

	private Long payDateTime;

	private String kbk;

	private String kno;

	private String knp;

	private BigDecimal amount;

	private String reference;

	/**
	 * Status is a free string, and this class defines no allowed values.
	 */
	private String status;

	/**
	 * Unlike the list inside it, this wrapper is not created lazily. getUsedHistorys returns null
	 * until setUsedHistorys is called, so callers must check it before calling getUsedHistory on
	 * it.
	 */
	private ArrayOfUsedHistoryType usedHistorys;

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

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayOfUsedHistoryType getUsedHistorys() {
		return usedHistorys;
	}

	public void setUsedHistorys(ArrayOfUsedHistoryType usedHistorys) {
		this.usedHistorys = usedHistorys;
	}

}
