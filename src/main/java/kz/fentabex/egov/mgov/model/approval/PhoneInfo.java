/*
 * Pairs a phone number with a certificate serial number.
 */
package kz.fentabex.egov.mgov.model.approval;

import java.math.BigInteger;

public class PhoneInfo {
	public String phone_number;
	public BigInteger certificateSerialNumber;
}
