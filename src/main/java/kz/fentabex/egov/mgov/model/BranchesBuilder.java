/*
 * Branch entry with a code and Russian and Kazakh names, whose getters turn null into an empty
 * string.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class BranchesBuilder implements Serializable {

	@SerializedName("code")
	private String code;

	@SerializedName("nameRu")
	private String nameRu;

	@SerializedName("nameKz")
	private String nameKz;


	public String getCode() {
		return code == null ? "" : code;
	}

	public String getNameKz() {
		return nameKz == null ? "" : nameKz;
	}

	public String getNameRu() {
		return nameRu == null ? "" : nameRu;
	}

	/**
	 * Prefers Russian on a Russian device, otherwise Kazakh, then Russian, so a Russian device
	 * with no Russian name still shows the Kazakh one; with both names absent it returns "", never
	 * null.
	 */
	@Override
	public String toString() {
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && !getNameRu().isEmpty())
			return getNameRu();
		else if(!getNameKz().isEmpty())
			return getNameKz();
		else if (!getNameRu().isEmpty()) {
			return getNameRu();
		} else {
			return getNameKz();
		}
	}
}
