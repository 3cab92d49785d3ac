/*
 * Billing account details: client id, operator, phone number and the cost per notification as an
 * int.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

public class BillingInfoDetail implements Serializable {

    public String clientId;

    public int notificationCost;

    public String operator;

    public String phoneNumber;

}
