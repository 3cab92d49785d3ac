/*
 * Budget classification with an id and names in three languages.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class BudgetClassificationsBuilder implements Serializable{
	@SerializedName("id")
	public String id;

	@SerializedName("nameKz")
	public String nameKz;

	@SerializedName("nameRu")
	public String nameRu;

	@SerializedName("nameEn")
	public String nameEn;

	/**
	 * Russian name on a Russian device, Kazakh otherwise; nameEn is never chosen.
	 */
	@Override
	public String toString() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
			return nameRu;
		else
			return nameKz;
	}
}
