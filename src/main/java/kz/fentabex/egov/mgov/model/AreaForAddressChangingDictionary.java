/*
 * Area record whose fields match JSON names.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class AreaForAddressChangingDictionary {
	public long id;
	public String cato;
	public boolean actual;
	public long geonimCount;
	public long primaryObjectCount;
	public long groundCount;
	public String location;
	public TranslateProperties translateProperties;
	public long atuCount;
	public String territoryCategory;

	/**
	 * Returns the Russian name when the device language is Russian, else the Kazakh name for every
	 * other language, English included.
	 */
	@Override
	public String toString() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
			return translateProperties.name.ru.toString();
		} else {
			return translateProperties.name.kk.toString();
		}
	}
}
