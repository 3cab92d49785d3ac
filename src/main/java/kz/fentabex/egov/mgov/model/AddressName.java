/*
 * Three-language name whose toString returns the text for the device language when that is Russian
 * or Kazakh and present, otherwise the first non-null of en, ru, then kk.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class AddressName implements Serializable {
	@SerializedName("en") public String en;
	@SerializedName("kk") public String kk;
	@SerializedName("ru") public String ru;

	@Override
	public String toString() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && ru != null)
			return ru;
		else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && kk != null)
			return kk;
		else if (en != null)
			return en;
		else if (ru != null)
			return ru;
		else
			return kk;
	}
}
