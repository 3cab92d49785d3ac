/*
 * Status of a billing query: numeric code, code name and message text.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

public class BillingStatus implements Serializable {

	public int code;
	public String codeName;
	public String message;
	
}
