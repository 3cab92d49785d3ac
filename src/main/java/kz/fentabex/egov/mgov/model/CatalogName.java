/*
 * Holds one name in three languages, read from the JSON keys kk, ru and en.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class CatalogName implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("kk")
	private String kk;

	@SerializedName("ru")
	private String ru;

	@SerializedName("en")
	private String en;

	/**
	 * The test is an exact, case-sensitive match on the resource: "EN" gives en, "RU" gives ru,
	 * and any other value falls back to kk. The chosen field may be null.
	 */
	public String getName(Context mContext) {
		if ((mContext.getString(R.string.language)).equals("EN")) {
			return en;
		} else if ((mContext.getString(R.string.language)).equals("RU")) {
			return ru;
		} else {
			return kk;
		}
	}
}
