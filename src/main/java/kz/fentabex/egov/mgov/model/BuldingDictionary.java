/*
 * Building entry with an id and an rca string; toString shows rca, or an empty string when it is
 * null.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BuldingDictionary implements Serializable{
	@SerializedName("id") public long id;
	@SerializedName("rca") public String rca;

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		if (rca == null) {
			return "";
		} else {
			return String.valueOf(rca);
		}
	}
}
