/*
 * Full request record, extending OneInboxNotification: applicant, warrant and operator details,
 * service code and name, source and display systems, attachments, message history, participants
 * and an embedded PaymentHistoryDetail.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class Record extends OneInboxNotification {

    public String applicantFullname;

    public String applicantIinbin;

    public ArrayList<Attachment> attachments;

    public long createdDate;

    public long date;

    public SourceSystem displaySystem;

    public long id;

    public ArrayList<HistoryMessage> messageHistory;

    public long modifiedDate;

    public String number;

    public String operatorFirstname;

    public String operatorIin;

    public String operatorLastname;

    public String operatorPatronymic;

    public ArrayList<Participant> participants;

    public PaymentHistoryDetail paymentHistory;

    /**
     * processID is a boxed Long, unlike the other ids, so it stays null when no value is set
     * instead of defaulting to 0.
     */
    public Long processID;

    public String serviceCode;

    public MultiLanguageText serviceName;

    public SourceSystem sourceSystem;

    public String warrantFullname;

    public String warrantIinbin;

}
