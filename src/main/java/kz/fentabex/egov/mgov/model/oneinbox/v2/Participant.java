/*
 * One participant in a request: applicant and warrant names and identifiers, operator name parts,
 * source and display systems, translated service name, number, timestamps and an unread counter.
 * Record holds a list of these.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class Participant implements Serializable {

    public String applicantFullname;

    public String applicantIinbin;

    public long createdDate;

    public long date;

    public SourceSystem displaySystem;

    public int id;

    public long modifiedDate;

    public String number;

    public String operatorFirstname;

    public String operatorIin;

    public String operatorLastname;

    public String operatorPatronymic;

    public MultiLanguageText serviceName;

    public SourceSystem sourceSystem;

    public int unreadCount;

    public String warrantFullname;

    public String warrantIinbin;

}
