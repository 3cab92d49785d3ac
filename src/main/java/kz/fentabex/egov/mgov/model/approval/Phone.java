/*
 * A phone number with its certificates, read from snake_case JSON keys; its text form is the bare
 * number.
 */
package kz.fentabex.egov.mgov.model.approval;

import com.google.gson.annotations.SerializedName;

public class Phone {
	@SerializedName("certificate_data")
	public CertificateInfo[] certificateData;

	@SerializedName("phone_number")
	public String phoneNumber;

	public Phone() {
	}

	public String toString() {
		return phoneNumber;
	}
}
