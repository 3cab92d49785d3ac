/*
 * Message limit of a billing account: its id, its period, the allowed message count and the count
 * already sent.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

public class BillingLimitationInfo implements Serializable {

	public int limitId;
	public String limitPeriod;
	public int limitMessageCount;
	public int sentMessageCount;
	
}
