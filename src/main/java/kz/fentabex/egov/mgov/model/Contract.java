/*
 * Holds a contract's id, name, provider and number, and renders the number according to a type
 * constant. Phone and mobile numbers go through GlobalUtils unless they already match the target
 * pattern, and any other type reads an account number out of JSON.
 */
package kz.fentabex.egov.mgov.model;

import kz.fentabex.egov.mgov.utils.GlobalUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Contract {
	public int id;
	public String name;
	public String provider;
	public String contractNumber;

	public static final int PHONE_NUMBER = 1;
	public static final int MOBILE_NUMBER = 2;
	public static final int ACCOUNT = 3;

	public String getNumberPretty(int type) {
		switch (type) {
		case PHONE_NUMBER:
			// A number already shaped like (7172) 55-12-34 is returned as is; contractNumber must
			// be non-null because matches is called on it.
			if (contractNumber.matches("^\\([0-9]{4}\\) [0-9]{2}\\-[0-9]{2}\\-[0-9]{2}$"))
				return contractNumber;
			else
				return GlobalUtils.phonePlainText2REGEX(contractNumber);
		case MOBILE_NUMBER:
			// The mobile pattern is three digits in brackets, then ddd-dd-dd, e.g. (701)
			// 123-45-67.
			if (contractNumber.matches("^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$"))
				return contractNumber;
			else
				return GlobalUtils.mobilePhonePlainText2REGEX(contractNumber);
		default:
			return getAccountNumber();
		}
	}

	public String getAccountNumber() {
		try {
			// A value such as {"accountNumber":"X"} yields X; a plain string fails to parse, its
			// stack trace is printed, and the raw contractNumber is returned.
			JSONObject object = new JSONObject(contractNumber);
			if (object.has("accountNumber"))
				return object.getString("accountNumber");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contractNumber;
	}

}
