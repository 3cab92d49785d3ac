/*
 * Billing account details: client id, phone number, operator and the cost per notification.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

public class BillingInfo implements Serializable {

	public String clientId;
	public String phoneNumber;
	public String operator;
	public int notificationCost;
	
}
