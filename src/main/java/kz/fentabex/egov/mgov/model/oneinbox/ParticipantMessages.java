/*
 * One message in a request's history, with operator, status texts, two StatusCode fields, a
 * document link, the request history id it belongs to, and its source system.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.SourceSystem;

/**
 * <p>ParticipantMessages class.</p>
 *
 */
public class ParticipantMessages {

    public long id;
    public long createdDate;
    public long modifiedDate;
    public long date;
    public String operatorIin;
    public String operatorFirstname;
    public String operatorLastname;
    public String operatorPatronymic;
	/**
	 * statusState and statusCode are separate fields of the same enum; nothing here derives one
	 * from the other.
	 */
	public HistoryDetail.StatusCode statusState;
    public MultiLanguageText status;
    public MultiLanguageText statusDetail;
	public HistoryDetail.StatusCode statusCode;
    public String documentLink;
    public int documentLinkExpiration;
    public long requestHistoryId;
    public SourceSystem sourceSystem;

}
