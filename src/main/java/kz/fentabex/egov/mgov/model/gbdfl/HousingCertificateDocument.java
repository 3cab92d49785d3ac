/*
 * Serializable, Gson-mapped document entry: a type and an issuing organization as two-language
 * dictionary items, a number, and a begin date as a nullable Long.
 */
package kz.fentabex.egov.mgov.model.gbdfl;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HousingCertificateDocument implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes; change it only when the serialized form becomes incompatible.
	 */
	private static final long serialVersionUID = 6014383006762458822L;
	@SerializedName("type")
	private DictionaryItemTwoLanguages type;
	@SerializedName("number")
	private String number;
	/**
	 * beginDate is boxed, so it is null when the JSON omits it, and unboxing it without a check
	 * throws.
	 */
	@SerializedName("beginDate")
	private Long beginDate;
	@SerializedName("issueOrganization")
	private DictionaryItemTwoLanguages issueOrganization;

	public DictionaryItemTwoLanguages getType()
	{
		return this.type;
	}

	public void setType(DictionaryItemTwoLanguages type)
	{
		this.type = type;
	}

	public String getNumber()
	{
		return this.number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public Long getBeginDate()
	{
		return this.beginDate;
	}

	public void setBeginDate(Long beginDate)
	{
		this.beginDate = beginDate;
	}

	public DictionaryItemTwoLanguages getIssueOrganization()
	{
		return this.issueOrganization;
	}

	public void setIssueOrganization(DictionaryItemTwoLanguages issueOrganization)
	{
		this.issueOrganization = issueOrganization;
	}
}
