/*
 * Holds certificate fields read from JSON; @SerializedName maps snake_case keys such as given_name
 * onto camelCase fields. The serial number arrives both as a BigInteger and as text, and the
 * validity bounds arrive as long values.
 */
package kz.fentabex.egov.mgov.model.approval;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;

import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class CertificateInfo {
	@SerializedName("given_name")
	public String givenName;

	@SerializedName("surname")
	public String surname;

	@SerializedName("notAfter")
	public long notAfter;

	@SerializedName("notBefore")
	public long notBefore;

	@SerializedName("certificateSerialNumber")
	public BigInteger certificateSerialNumber;

	@SerializedName("certificateSerialNumberStr")
	public String certificateSerialNumberStr;

	@SerializedName("country_name")
	public String countryName;

	@SerializedName("serial_number")
	public String serialNumber;

	@SerializedName("organizational_unit_name")
	public String organizationalUnitName;

	@SerializedName("common_name")
	public String commonName;

	@SerializedName("locality_name")
	public String localityName;

	@SerializedName("state_or_province_name")
	public String stateOrProvinceName;

	@SerializedName("email_address")
	public String email;

	@SerializedName("organization_name")
	public String organizationName;

	@SerializedName("alias")
	public String alias;

	public CertificateInfo() {
	}

	/**
	 * Joins seven values: common name, given name and country separated by spaces, then state,
	 * locality, expiration date and alias separated by commas; absent fields print as null.
	 */
	public String toString() {
		return String.format("%s %s %s, %s, %s, %s, %s", commonName, givenName, countryName, stateOrProvinceName,
				localityName, getExpirationDate(), alias);
	}

	/**
	 * Formats notAfter, the end of validity, through GlobalUtils.
	 */
	public String getExpirationDate() {
		return GlobalUtils.GetDateAsString(notAfter);
	}
}
