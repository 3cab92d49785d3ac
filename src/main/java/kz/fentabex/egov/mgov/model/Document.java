/*
 * Holds an identity document read by Gson: id, series and number, and the type and issuing
 * organization, each as a code plus a LanguageName. The begin and end dates are primitive longs
 * that read 0 when absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Document implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("beginDate")
	public long beginDate;
	@SerializedName("documentTypeCode")
	public String documentTypeCode;
	@SerializedName("documentTypeName")
	public LanguageName documentTypeName;
	@SerializedName("endDate")
	public long endDate;
	@SerializedName("id")
	public long id;
	@SerializedName("issueOrganizationCode")
	public String issueOrganizationCode;
	@SerializedName("issueOrganizationName")
	public LanguageName issueOrganizationName;
	@SerializedName("number")
	public String number;
	@SerializedName("series")
	public String series;
}
