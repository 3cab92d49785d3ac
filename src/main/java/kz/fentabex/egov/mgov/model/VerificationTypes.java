/*
 * Wraps a Gson-read array of verification type strings, which callers read by count and by index.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerificationTypes implements Serializable
{
	private static final long serialVersionUID = 1L;

	@SerializedName("verificationTypes")
	private String[] verificationTypes;

	/**
	 * Throws NullPointerException if the JSON had no verificationTypes key.
	 */
	public int getCount()
	{
		return verificationTypes.length;
	}
	
	public String getItemAt(int index)
	{
		return verificationTypes[index];
	}
}
