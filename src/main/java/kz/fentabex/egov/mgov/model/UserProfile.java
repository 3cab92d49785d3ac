/*
 * Serializable holder for a single email string read by Gson.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("email")
	public String email;
}
