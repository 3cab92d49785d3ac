/*
 * Serializable holder for certificate subject fields read by Gson: the validity bounds, name
 * parts, organization and unit, region, locality and country, email, and two serial numbers.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class Subject implements Serializable
{
	private static final long serialVersionUID = 8543624088459591989L;

	@SerializedName("notAfter")
	public long notAfter;
	
	@SerializedName("notBefore")
	public long notBefore;
	
	/**
	 * Field names keep the snake_case of their JSON keys and do not follow Java naming.
	 */
	@SerializedName("common_name")
	public String common_name;
	
	@SerializedName("surname")
	public String surname;
	
	@SerializedName("given_name")
	public String given_name;

	@SerializedName("serial_number")
	public String serial_number;
	
	@SerializedName("organization_name")
	public String organization_name;

	@SerializedName("organizational_unit_name")
	public String organizational_unit_name;
	
	@SerializedName("state_or_province_name")
	public String state_or_province_name;
	
	@SerializedName("locality_name")
	public String locality_name;
	
	@SerializedName("country_name")
	public String country_name;
	
	@SerializedName("email_address")
	public String email_address;
	
	/**
	 * A BigDecimal, unlike the string serial_number above, so it can hold certificate serials
	 * wider than the range of a long.
	 */
	@SerializedName("certificateSerialNumber")
	public BigDecimal certificateSerialNumber;
}
