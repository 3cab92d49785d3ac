/*
 * Describes the service behind a billing record, with Russian and Kazakh names and a method that
 * picks which one to show.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import android.content.Context;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class BillingServiceDescription implements Serializable {

	public String serviceType;
	public String infoSystemNameRu;
	public String infoSystemNameKz;
	public String serviceCode;
	public String serviceNameRu;
	public String serviceNameKz;
	
	/**
	 * Uses the Russian name only when the language resource reads "RU" in any case and that name
	 * exists; otherwise it falls back to the Kazakh name, then to "--". For example, language "RU"
	 * with serviceNameRu null and serviceNameKz "A" gives "A". Any other language with
	 * serviceNameKz null gives "--", even if a Russian name is set.
	 */
	public String getServiceName(Context context) {
		
		if (context.getString(R.string.language).equalsIgnoreCase("RU") && serviceNameRu != null) {
			return serviceNameRu;
		}
		if (serviceNameKz != null) {
			return serviceNameKz;
		}
		return "--";
		
	}
	
}
