/*
 * Gson model of one request history entry: service code and name, multilingual status and detail,
 * applicant, warrant and operator identity fields, and a document link with an int expiration. Its
 * long timestamps read 0 when absent.
 */
package kz.fentabex.egov.mgov.model;

public class HistoryDetail {
    public String serviceCode;
    public long modifiedDate;
    public MultiLanguageText status;
    public String applicantIinbin;
    public long date;
    public String warrantIinbin;
    public String operatorIin;
    public int documentLinkExpiration;
    public String number;
    public String unifiedStatus;
    public String statusCode;
    public String documentLink;
    public int id;
    public String warrantFullname;
    public String operatorPatronymic;
    public String operatorLastname;
    public MultiLanguageText statusDetail;
    public long createdDate;
    public String operatorFirstname;
    public MultiLanguageText serviceName;
    public String applicantFullName;
}
