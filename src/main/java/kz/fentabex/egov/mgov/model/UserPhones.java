/*
 * Wraps the Gson-read phones array, which is null when the JSON omits it.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserPhones implements Serializable
{
	private static final long serialVersionUID = 8543624088459591989L;
	
	
	@SerializedName("phones")
	public Phone[] phones;
}
