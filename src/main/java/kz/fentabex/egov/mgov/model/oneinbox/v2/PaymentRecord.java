/*
 * One payment document: its id, translated name, link, timestamps, and the ids of its payment
 * history and payment message.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class PaymentRecord implements Serializable {

    public long createdDate;

    public long id;

    public String link;

    public long modifiedDate;

    public MultiLanguageText name;

    public long paymentHistoryId;

    public long paymentMessageHistoryId;

}
