/*
 * Flat Gson model of one violation with its payment details: kbk and knp codes with names, kno,
 * beneficiary and bank, tax authority names in Kazakh and Russian, blank series, number and type,
 * the person's name and driver's license, punishments, department, date, place and amount.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Violation implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("id")
	public String id;
	
	@SerializedName("bin")
	public String bin;
	
	@SerializedName("kbkName")
	public String kbkName;
	
	@SerializedName("kbk")
	public String kbk;
	
	@SerializedName("knp")
	public String knp;
	
	@SerializedName("knpName")
	public String knpName;
	
	@SerializedName("kno")
	public String kno;
	
	@SerializedName("bankBeneficiary")
	public String bankBeneficiary;
	
	@SerializedName("beneficiary")
	public String beneficiary;
	
	@SerializedName("taxAuthorityKz")
	public String taxAuthorityKz;
	
	@SerializedName("taxAuthorityRu")
	public String taxAuthorityRu;
	
	@SerializedName("blankSerial")
	public String blankSerial;
	
	@SerializedName("blankNumber")
	public String blankNumber;
	
	@SerializedName("fio")
	public String fio;
	
	@SerializedName("driverLicense")
	public String driverLicense;
	
	@SerializedName("violationName")
	public String violationName;
	
	@SerializedName("punishmentMain")
	public String punishmentMain;
	
	@SerializedName("punishmentAdditional")
	public String punishmentAdditional;
	
	@SerializedName("departmentName")
	public String departmentName;
	
	@SerializedName("blankType")
	public int blankType;
	
	/**
	 * Kept as a string, unlike the long timestamps in the other models, so no date conversion
	 * happens here.
	 */
	@SerializedName("violationDate")
	public String violationDate;

	@SerializedName("violationPlace")
	public String violationPlace;
	
	/**
	 * A double, so amounts are binary fractions and may not equal decimal sums exactly.
	 */
	@SerializedName("amount")
	public double amount;
}
