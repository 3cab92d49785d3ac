/*
 * Describes a document tied to a payment: localized name, order number, payment and payment
 * message history ids, owner, a link with its expiry value, repository and MIME type.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

/**
 * <p>PaymentDocument class.</p>
 *
 */
public class PaymentDocument implements Serializable {
	
	public long id;
	public MultiLanguageText name;
	public long paymentHistoryId;
	public String orderNumber;
	public long createdDate;
    public long modifiedDate;
    public long applicantIinBin;
    public long paymentMessageHistoryId;
    public String link;
    public long linkExpDate;
    public String repository;
    public String documentMimeType;
    
}
