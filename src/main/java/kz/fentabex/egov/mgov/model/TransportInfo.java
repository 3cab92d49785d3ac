/*
 * Adds a transport count and a list of Transport objects, both filled by Gson, to the data
 * inherited from BaseRefreshData; the count is not checked against the list size.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class TransportInfo extends BaseRefreshData
{
	@SerializedName("transportCount")
	public int transportCount;
	
	@SerializedName("transportList")
	public ArrayList<Transport> transportList;
}
