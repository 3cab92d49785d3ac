/*
 * Serializable carrier of a request XML string plus msisdn and iin strings, which Gson maps from
 * same-named JSON keys.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Update implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("requestXml")
	public String requestXml;

	@SerializedName("msisdn")
	public String msisdn;

	@SerializedName("iin")
	public String iin;
}
