/*
 * Holds one contact as mapped by Gson: id, type, value and enabled flag, plus a tempValue, a
 * confirmationCode and its codeExpirationDate, under matching JSON keys.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("codeExpirationDate")
	public long codeExpirationDate;
	@SerializedName("confirmationCode")
	public String confirmationCode;
	@SerializedName("enabled")
	public boolean enabled;
	@SerializedName("id")
	public long id;
	@SerializedName("tempValue")
	public String tempValue;
	@SerializedName("type")
	public String type;
	@SerializedName("value")
	public String value;
}
