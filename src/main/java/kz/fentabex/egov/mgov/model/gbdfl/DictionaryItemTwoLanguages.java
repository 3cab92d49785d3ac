package kz.fentabex.egov.mgov.model.gbdfl;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Coded dictionary value; only the code is read.
 */
public class DictionaryItemTwoLanguages implements Serializable
{
	private static final long serialVersionUID = 1L;
	@SerializedName("code")
	private String code;

	public String getCode()
	{
		return this.code;
	}
}
