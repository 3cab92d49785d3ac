/*
 * Package-private arrears row for one bcc code, holding tax, poena and fine amounts and names in
 * Russian and Kazakh.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

class BccArrearsInfos implements Serializable {
	@SerializedName("bcc")
	public String bcc;
	@SerializedName("nameRu")
	public String nameRu;
	@SerializedName("nameKz")
	public String nameKz;
	@SerializedName("taxArrear")
	public float taxArrear;
	@SerializedName("poenaArrear")
	public float poenaArrear;
	@SerializedName("fineArrear")
	public float fineArrear;

	/**
	 * Russian name for a Russian device language, Kazakh name for any other.
	 */
	public String getBccName() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
			return nameRu;
		else
			return nameKz;
	}
}
