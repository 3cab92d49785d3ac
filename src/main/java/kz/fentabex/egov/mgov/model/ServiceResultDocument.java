/*
 * Plain holder of one result document: a link and its expiry, times, a MIME type, a localized
 * name, the applicant and payment history ids.
 */
package kz.fentabex.egov.mgov.model;

public class ServiceResultDocument {

    public int id;
    public String link;
    public String orderNumber;
    /**
     * Boxed Long, so it can be null, while both times below default to 0.
     */
    public Long linkExpDate;
    public long modifiedDate;
    public long createdDate;
    public String documentMimeType;
    public MultiLanguageText name;
    public String applicantIinBin;
    public String repository;
    public int paymentHistoryId;
    public int paymentMessageHistoryId;


}
