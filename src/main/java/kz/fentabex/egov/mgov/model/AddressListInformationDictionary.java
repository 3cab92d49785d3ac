/*
 * Dictionary entry holding a begin time and a multilingual value, with direct Russian and Kazakh
 * getters and a locale-chosen toString.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class AddressListInformationDictionary implements Serializable {
	@SerializedName("beginTime") public long beginTime;
	@SerializedName("value") public Value value;

	public String getRuName() {
		return value.ru;
	}

	public String getKkName() {
		return value.kk;
	}

	/**
	 * Locale match for ru or kk comes first, then en, then ru, and finally kk, which may be null.
	 */
	@Override
	public String toString() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && value.ru != null)
			return value.ru;
		else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && value.kk != null)
			return value.kk;
		else if (value.en != null)
			return value.en;
		else if (value.ru != null)
			return value.ru;
		else
			return value.kk;
	}
}
