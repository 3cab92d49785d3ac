package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A code paired with a multilingual display name.
 */
public class Template implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("code")
	public String code;
	
	@SerializedName("name")
	public MultiLanguageName name;
}
