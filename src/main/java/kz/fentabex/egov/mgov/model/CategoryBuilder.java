/*
 * A Gson model for a category with a code, a type, names, program names and descriptions in Kazakh
 * and Russian. Every String getter turns a null field into "", so callers can use isEmpty without
 * null checks. toString and getString pick a display name from the default locale and fall back
 * between the two languages.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class CategoryBuilder implements Serializable {

	@SerializedName("code")
	private String code;
	
	@SerializedName("catType")
	private String catType;

	@SerializedName("nameKz")
	private String nameKz;

	@SerializedName("nameRu")
	private String nameRu;
	
	@SerializedName("prgNameRu")
	private String prgNameRu;

	@SerializedName("prgNameKz")
	private String prgNameKz;

	@SerializedName("prgCode")
	private String prgCode;

	@SerializedName("descriptionKz")
	private String descriptionKz;

	@SerializedName("descriptionRu")
	private String descriptionRu;

	public String getCode() {
		return this.code == null ? "" : this.code;
	}
	
	public String getCatType() {
		return this.catType == null ? "" : this.catType;
	}

	public String getNameKz() {
		return this.nameKz == null ? "" : this.nameKz;
	}

	public String getNameRu() {
		return this.nameRu == null ? "" : this.nameRu;
	}

	public String getPrgNameKz() {
		return this.prgNameKz == null ? "" : this.prgNameKz;
	}

	public String getPrgNameRu() {
		return this.prgNameRu == null ? "" : this.prgNameRu;
	}

	public String getPrgCode() {
		return this.prgCode == null ? "" : this.prgCode;
	}

	public String getDescriptionKz() {
		return this.descriptionKz == null ? "" : this.descriptionKz;
	}

	public String getDescriptionRu() {
		return this.descriptionRu == null ? "" : this.descriptionRu;
	}

	@Override
	public String toString() {
		// Uses nameRu when the default locale language is "ru" (compared case-insensitively) and
		// nameRu is non-empty. Otherwise it prefers nameKz, then nameRu. Example: locale "kk" with
		// nameKz "" and nameRu "X" gives "X"; if both are empty the result is "".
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
	 * Uses the same selection as toString and returns the same value for the same fields and
	 * locale.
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
