/*
 * A Gson model for a category type with a code, a direction, and names and descriptions in Kazakh
 * and Russian. Its getters turn null into "", except getDirection, and toString picks a display
 * name by locale.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class CategoryTypeBuilder implements Serializable {

	@SerializedName("code")
	private String code;
	
	@SerializedName("direction")
	private String direction;

	@SerializedName("nameKz")
	private String nameKz;

	@SerializedName("nameRu")
	private String nameRu;
	
	@SerializedName("descriptionKz")
	private String descriptionKz;

	@SerializedName("descriptionRu")
	private String descriptionRu;

	/**
	 * Unlike the other getters, this one returns the raw field, which is null if the key was
	 * absent.
	 */
	public String getDirection() {
		return this.direction;
	}
	
	public String getCode() {
		return this.code == null ? "" : this.code;
	}

	public String getNameKz() {
		return this.nameKz == null ? "" : this.nameKz;
	}

	public String getNameRu() {
		return this.nameRu == null ? "" : this.nameRu;
	}

	public String getDescriptionKz() {
		return this.descriptionKz == null ? "" : this.descriptionKz;
	}

	public String getDescriptionRu() {
		return this.descriptionRu == null ? "" : this.descriptionRu;
	}

	@Override
	public String toString() {
		// When the locale language is "ru" and nameRu is set, it returns nameRu. Otherwise it
		// returns nameKz if non-empty, then nameRu, then "".
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && !getNameRu().isEmpty()) {
			return getNameRu();
		} else {
			if (!getNameKz().isEmpty()) {
				return getNameKz();
			} else if (!getNameRu().isEmpty()) {
				return getNameRu();
			} else {
				return getNameKz();
			}
		}
	}

	/**
	 * Gives the same result as toString.
	 */
	public String getString() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && !getNameRu().isEmpty()) {
			return getNameRu();
		} else {
			if (!getNameKz().isEmpty()) {
				return getNameKz();
			} else if (!getNameRu().isEmpty()) {
				return getNameRu();
			} else {
				return getNameKz();
			}
		}
	}
}
