/*
 * Location record with two ids, Kazakh and Russian display names that getCityName picks between by
 * the default locale, and a code derived from the name field.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class UserLocation implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("id")
	public long id;
	
	@SerializedName("statusId")
	public long statusId;

	@SerializedName("displayNameKz")
	private String displayNameKz;

	@SerializedName("displayNameRu")
	private String displayNameRu;
	
	@SerializedName("name")
	private String name;
	
	
	public String getCityName()
	{
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
			return displayNameRu;
		}
		else {
			return displayNameKz;
		}
	}
	
	/**
	 * toUpperCase uses the default locale, and this throws NullPointerException when the JSON had
	 * no name.
	 */
	public String getCode()
	{
		return name.toUpperCase();
	}
}
