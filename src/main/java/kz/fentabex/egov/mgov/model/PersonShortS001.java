/*
 * Gson wrapper pairing a PersonShort info record with a uin string and an array of role strings.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PersonShortS001 implements Serializable {
    private static final long serialVersionUID = 1L;

	@SerializedName("info")
	public PersonShort info;

	@SerializedName("uin")
	public String uin;

	@SerializedName("roles")
	public String[] roles;
	
}
