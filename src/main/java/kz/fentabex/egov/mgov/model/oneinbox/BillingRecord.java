/*
 * One billing entry for a message: id, phone, time, short code, operator, status, direction and
 * cost, plus a description of the service that sent it.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

public class BillingRecord implements Serializable {

	public String recordId;
	public String phoneNumber;
	public long dateTime;
	public String shortCode;
	public String mno;
	public int statusId;
	public String statusName;
	public String direction;
	public double cost;
	
	public BillingServiceDescription serviceDescription;
	
}
