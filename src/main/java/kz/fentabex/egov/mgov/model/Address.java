/*
 * Postal address record mapped from JSON field names, with one method that joins its non-null
 * parts into a single display line in the device's current language.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable {
	@SerializedName("building") public String building;
	@SerializedName("city") public String city;
	@SerializedName("corpus") public String corpus;
	@SerializedName("countryCode") public String countryCode;
	@SerializedName("countryName") public LanguageName countryName;
	@SerializedName("districtsCode") public String districtsCode;
	@SerializedName("districtsName") public LanguageName districtsName;
	@SerializedName("flat") public String flat;
	@SerializedName("id") public long id;
	@SerializedName("regionCode") public String regionCode;
	@SerializedName("regionName") public LanguageName regionName;
	@SerializedName("street") public String street;
	@SerializedName("type") public String type;

	private static final long serialVersionUID = 1L;

	/**
	 * Builds the line from country, districts name, region name, city, street, building, corpus
	 * and flat, in that order, each followed by ", " and skipped when null; multilingual parts are
	 * also skipped when their current-language text is null.
	 */
	public String getString(Context context) {
		StringBuilder sb = new StringBuilder();

		sb.append(countryName != null && countryName.getCurrentLanguageName(context) != null ? countryName.getCurrentLanguageName(context) + ", " : "");
		sb.append(districtsName != null && districtsName.getCurrentLanguageName(context) != null ? districtsName.getCurrentLanguageName(context) + ", " : "");
		sb.append(regionName != null && regionName.getCurrentLanguageName(context) != null ? regionName.getCurrentLanguageName(context) + ", " : "");
		sb.append(city != null ? city + ", " : "");
		sb.append(street != null ? street + ", " : "");
		sb.append(building != null ? building + ", " : "");
		sb.append(corpus != null ? corpus + ", " : "");
		sb.append(flat != null ? flat + ", " : "");
		// Blanks the comma of the last separator so trim removes it: with only city "Almaty" and
		// street "Abai", the builder holds "Almaty, Abai, ", the comma at length-2 becomes a
		// space, and "Almaty, Abai" is returned; an all-null address leaves the builder empty, the
		// length check skips this step and "" is returned.
		if (sb.length() >= 2 && sb.charAt(sb.length() - 2) == ',')
			sb.setCharAt(sb.length() - 2, ' ');

		return sb.toString().trim();
	}
}
