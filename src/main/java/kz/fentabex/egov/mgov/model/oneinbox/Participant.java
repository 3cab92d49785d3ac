/*
 * One participant step in a request's history: operator and applicant details, warrant holder,
 * localized status, detail and service name, a document link and the source system.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.SourceSystem;

/**
 * <p>Participant class.</p>
 *
 */
public class Participant {

    public long id;
    public long createdDate;
    public long modifiedDate;
    public long date;
    public String operatorIin;
    public String operatorFirstname;
    public String operatorLastname;
    public String operatorPatronymic;
    public String applicantIinbin;
    public String applicantFullname;
    public String warrantIinbin;
    public String warrantFullname;
    public MultiLanguageText status;
	/**
	 * Two fields share the StatusCode type, statusState here and statusCode below; this class sets
	 * neither from the other.
	 */
	public HistoryDetail.StatusCode statusState;
    public MultiLanguageText statusDetail;
	public HistoryDetail.StatusCode statusCode;
    public MultiLanguageText serviceName;
    public String serviceCode;
    public String number;
    public String documentLink;
    public int documentLinkExpiration;
    public SourceSystem sourceSystem;
}
