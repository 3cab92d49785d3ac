/*
 * Flat record of one status entry: status codes, localized status texts, source and display
 * systems, a document link with an expiration value, the operator's name parts and identifier, and
 * several long timestamps.
 */
package kz.fentabex.egov.mgov.model;

public class StatusHistory {
    public int id;
    public String statusCode;
    public MultiLanguageText statusDetail;
    public MultiLanguageText status;
    public long createdDate;
    public String unifiedStatus;
    public int requestHistoryId;
    public SourceSystem sourceSystem;
    public DisplaySystem displaySystem;
    public String documentLink;
    public int documentLinkExpiration;
    public String operatorLastname;
    public String operatorFirstname;
    public String operatorPatronymic;
    public String operatorIin;
    public long modifiedDate;
    public long date;
}
