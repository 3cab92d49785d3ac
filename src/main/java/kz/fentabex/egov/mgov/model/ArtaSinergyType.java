/*
 * Type with an id and names in three languages, picked by language code.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class ArtaSinergyType {
	public String id;
	private String nameRu;
	private String nameKz;
	private String nameEn;

	/**
	 * "RU" returns nameRu; "EN" returns nameEn only when set; any other code, or "EN" with no
	 * English name, returns nameKz.
	 */
	public String getString(String lang) {
		if (lang.equalsIgnoreCase("RU"))
			return nameRu;
		else if (lang.equalsIgnoreCase("EN") && nameEn != null) {
			return nameEn;
		} else
			return nameKz;
	}
	/**
	 * Same rule as getString, applied to the device language.
	 */
	@Override
	public String toString() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
			return nameRu;
		else if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && nameEn != null) {
			return nameEn;
		} else
			return nameKz;
	}
}
