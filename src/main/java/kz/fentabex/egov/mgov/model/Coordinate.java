/*
 * Holds a latitude and a longitude read by Gson, both kept as strings rather than parsed numbers.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coordinate implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("latitude")
	public String latitude;
	@SerializedName("longitude")
	public String longitude;
}
