/*
 * Wraps the list of billing records under the single field record.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;
import java.util.ArrayList;

public class BillingRecords implements Serializable {

	public ArrayList<BillingRecord> record;
	
}
