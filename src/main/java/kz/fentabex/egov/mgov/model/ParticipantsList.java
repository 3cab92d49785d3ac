/*
 * Holds one service request record: service name and code, number, status code, state and
 * multilingual status texts, and event, modification and creation times as longs. It also holds a
 * document link with its expiration, the operator, applicant and warrant identities, and the
 * source system.
 */
package kz.fentabex.egov.mgov.model;

public class ParticipantsList {

    public int id;

    public MultiLanguageText serviceName;
    public String serviceCode;

    public String number;
    public String statusCode;
    public String statusState;
    public MultiLanguageText status;
    public MultiLanguageText statusDetail;

    public long date;
    public long modifiedDate;
    public long createdDate;

    public int documentLinkExpiration;
    public String documentLink;

    public String operatorIin;
    public String operatorFirstname;
    public String operatorLastname;
    public String operatorPatronymic;

    public String applicantIinbin;
    public String applicantFullname;

    public String warrantIinbin;
    public String warrantFullname;

    public SourceSystem sourceSystem;

    /**
     * Explicit no-argument constructor that leaves every field at its Java default.
     */
    public ParticipantsList() {
    }
}
