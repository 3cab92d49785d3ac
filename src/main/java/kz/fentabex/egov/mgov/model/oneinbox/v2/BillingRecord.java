/*
 * One billing record with cost, timestamp, direction, phone number, short code, service
 * description and status, plus a helper that turns the status name into a localized label.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import android.content.Context;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class BillingRecord implements Serializable {

    public int cost;

    public long dateTime;

    public String direction;

    public String mno;

    public String phoneNumber;

    public String recordId;

    public BillingServiceDescription serviceDescription;

    public String shortCode;

    public int statusId;

    public String statusName;

    /**
     * Only a statusName equal to "SENT" ignoring case, such as "sent" or "Sent", gives title_sent.
     * Null, empty or any other name gives title_not_sent, and statusId is not consulted.
     */
    public String getStatusAsString(Context ctx) {
        return ctx.getString("SENT".equalsIgnoreCase(statusName) ? R.string.title_sent : R.string.title_not_sent);
    }

}
