/*
 * Refresh-data response carrying the transport array, one AutoInfo per vehicle.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class Auto extends BaseRefreshData {
	@SerializedName("transportList") public AutoInfo[] transportList;
}
