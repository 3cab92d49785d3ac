/*
 * Holds a city code and two localized names read by Gson; the JSON key nameKk fills nameKz, and
 * toString picks nameRu only under a ru default locale.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("code")
	public String code;
	@SerializedName("nameKk")
	public String nameKz;
	@SerializedName("nameRu")
	public String nameRu;

	@Override
	public String toString() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
			return nameRu;
		else
			return nameKz;
	}
}
