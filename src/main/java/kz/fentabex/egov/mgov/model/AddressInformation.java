/*
 * Address-registry item mapped from JSON, whose toString picks a name from translateProperties to
 * match the device locale.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class AddressInformation implements Serializable {
	@SerializedName("actual") public boolean actual;
	@SerializedName("cato") public String cato;
	@SerializedName("geonimCount") public long geonimCount;
	@SerializedName("groundCount") public long groundCount;
	@SerializedName("id") public long id;
	@SerializedName("location") public String location;
	@SerializedName("primaryObjectCount") public long primaryObjectCount;
	@SerializedName("translateProperties") public TranslateProperties translateProperties;

	@Override
	public String toString() {
		// Falls back in a fixed order: the Russian or Kazakh name matching the locale when
		// present, else English, else Russian, else Kazakh even if null; a device set to "kk" with
		// kk missing and en present gets the English name.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && translateProperties.name.ru != null)
			return translateProperties.name.ru;
		else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && translateProperties.name.kk != null)
			return translateProperties.name.kk;
		else if (translateProperties.name.en != null)
			return translateProperties.name.en;
		else if (translateProperties.name.ru != null)
			return translateProperties.name.ru;
		else
			return translateProperties.name.kk;
	}
}
