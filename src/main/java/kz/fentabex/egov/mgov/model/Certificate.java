/*
 * Holds the fields of an X.509 certificate that other code has read out: subject and issuer
 * attribute maps keyed by RDN short names such as CN, SERIALNUMBER and SURNAME, plus the
 * expiration date, the serial number and the key usage flags. Every value arrives through a
 * setter. The getters read the maps and never check them for null, so isValid509Certificate should
 * be checked first. The name getters split the CN value on single spaces.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Класс <code>Certificate</code> является классом данных для сертификата ЭЦП
 */

public class Certificate implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String COMMON_NAME = "CN";
	private static final String O = "O";
	private static final String L = "L";
	private static final String ST = "ST";
	private static final String C = "C";
	private static final String SURNAME = "SURNAME";
	private static final String GIVENNAME = "GIVENNAME";
	private static final String SERIALNUMBER = "SERIALNUMBER";
	private static final String E = "E";

	/**
	 * Both maps stay null until their setters run. Any getter that reads a null map throws a
	 * NullPointerException.
	 */
	private HashMap<String, String> mSubjectData = null;
	private HashMap<String, String> mIssuerData = null;
	private Date mExpirationDate;
	private BigInteger mSerialNumber;
	private boolean mKeyUsage[];

	public Certificate() {
	}

	public void setSubjectData(HashMap<String, String> subjectData) {
		mSubjectData = subjectData;
	}

	public void setIssuerData(HashMap<String, String> issuerData) {
		mIssuerData = issuerData;
	}

	/**
	 * Takes the second space-separated word of CN, as getSubjectFirstName does. CN "A B" gives
	 * "B"; a one-word CN is returned whole.
	 */
	public String getSubjectCN() {
		String[] words = mSubjectData.get(COMMON_NAME).split(" ");
		return words.length > 1 ? words[1] : words[0];
	}

	/**
	 * Returns the second word of CN: "A B" gives "B". Unlike getSubjectCN, a CN of one word throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getSubjectFirstName() {
		return mSubjectData.get(COMMON_NAME).split(" ")[1];
	}

	/**
	 * Returns the first word of CN, so "A B" gives "A" and a one-word CN is returned whole.
	 */
	public String getSubjectMiddleName() {
		return mSubjectData.get(COMMON_NAME).split(" ")[0];
	}

	/**
	 * Removes every "IIN" substring from the serial number attribute, so "IIN123456" gives
	 * "123456".
	 */
	public String getSubjectIIN() {
		return mSubjectData.get(SERIALNUMBER).replace("IIN", "");
	}

	public String getSubjectSurname() {
		return mSubjectData.get(SURNAME);
	}

	public String getSubjectFatherName() {
		return mSubjectData.get(GIVENNAME);
	}

	public String getSubjectEmail() {
		return mSubjectData.get(E);
	}

	public String getSubjectCountry() {
		return mSubjectData.get(C);
	}

	public String getSubjectState() {
		return mSubjectData.get(ST);
	}

	public String geSubjecttL() {
		return mSubjectData.get(L);
	}

	public String getIssuerC() {
		return mIssuerData.get(C);
	}

	public String getIssuerCommonName() {
		return mIssuerData.get(COMMON_NAME);
	}

	public String getIssuerOU() {
		return mIssuerData.get(E);
	}

	public String getIssuerO() {
		return mIssuerData.get(O);
	}

	public String getIssuerST() {
		return mIssuerData.get(ST);
	}

	public String geIssuerL() {
		return mIssuerData.get(L);
	}

	public void setCertificateExpirationDate(Date expirationDate) {
		this.mExpirationDate = expirationDate;
	}

	/**
	 * The date is printed as day, month and four-digit year joined by hyphens, using the default
	 * locale and time zone. The expiration date must be set first.
	 */
	public String getExpirationDateAsString() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		String DateToStr = dateFormat.format(mExpirationDate);
		return DateToStr;
	}

	/**
	 * This matches against the stripped serial number. For example, SERIALNUMBER "IIN123" and iin
	 * "123" give true through the second comparison.
	 */
	public boolean checkIIN(String iin) {
		return getSubjectIIN().equals("IIN" + iin) || getSubjectIIN().equals(iin);
	}

	public void setSerialNumber(BigInteger serialNumber) {
		mSerialNumber = serialNumber;
	}

	/**
	 * Gives the serial number in decimal through BigInteger.toString.
	 */
	public String getSerialNumber() {
		return mSerialNumber.toString();
	}

	public void setKeyUsage(boolean[] keyUsage) {
		mKeyUsage = keyUsage;
	}

	/**
	 * Requires the first two key usage flags to be true. A shorter array gives false, not an
	 * exception.
	 */
	public boolean isValidForSigning() {
		return (mKeyUsage.length >= 2 && mKeyUsage[0] && mKeyUsage[1]);
	}

	/**
	 * Only the first key usage flag is required.
	 */
	public boolean isValidForAuthenticating() {
		return mKeyUsage.length >= 1 && mKeyUsage[0];
	}

	/**
	 * This checks only that both attribute maps were set. It does not look at the expiration date
	 * or the key usage.
	 */
	public boolean isValid509Certificate() {
		return (mSubjectData != null && mIssuerData != null);
	}

}
