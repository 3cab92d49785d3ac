/*
 * Extends BaseRefreshData with section and subscription flags, a last-modified timestamp and an
 * array of TransportPenalty entries, all read by Gson.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class TransportPenaltiesInfo extends BaseRefreshData
{
	@SerializedName("isSectionEnabled")
	public boolean isSectionEnabled;
	
	@SerializedName("isSubscriptionExist")
	public boolean isSubscriptionExist;
	
	@SerializedName("lastModifiedDate")
	public long lastModifiedDate;

	/**
	 * Stays null when the JSON omits penaltyList.
	 */
	@SerializedName("penaltyList")
	public TransportPenalty[] penaltyList;
}
