/*
 * A Gson model for a user's signing certificate: the certificate as a Base64 string, the public
 * key and the subject.
 */
package kz.fentabex.egov.mgov.model;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Класс <code>CertificateInfo</code> содержит информацию
 * о сертификате ЭЦП пользователя.
 */

public class CertificateInfo implements Serializable {
	
	private static final long serialVersionUID = 8543624088459591989L;

	/**
	 * Сертификат
	 */
	@SerializedName("certificate")
	public String certificate;
	
	/**
	 * Открытый ключ
	 */
	@SerializedName("public_key")
	public String public_key;
	
	/**
	 * Владелец сертификата
	 */
	@SerializedName("subject")
	public Subject subject;

	public byte [] getCertificateAsByteArray() {
		// Flag 0 is Base64.DEFAULT. Input that is not valid Base64 makes Android's decoder throw
		// IllegalArgumentException.
		return Base64.decode(this.certificate, 0);
	}
	
	@Override
	public String toString() {
		// Gives two lines: "common given surname", then "country, locality, state". Any null field
		// prints as "null".
		return subject.common_name + " " + subject.given_name + " " + subject.surname + "\n" + subject.country_name + ", " + subject.locality_name + ", " + subject.state_or_province_name;
	}

}
