/*
 * Serializable application details with a type string, a birthRecords count and a public PAYABLE
 * constant string.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppDetails implements Serializable{
	private final static long serialVersionUID = 1L;

	@SerializedName("appType")
	public String appType;

	@SerializedName("birthRecords")
	public long birthRecords;

	public final static String PAYABLE = "PAYABLE";
}
