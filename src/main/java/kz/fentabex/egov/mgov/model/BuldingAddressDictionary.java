/*
 * Three-language name; toString gives ru on a Russian device and kk on any other.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class BuldingAddressDictionary {
	public String ru;
	public String en;
	public String kk;

	@Override
	public String toString() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
			return ru;
		else
			return kk;
	}
}
