/*
 * Serializable address with country, district and region as DictionaryItem values plus text
 * region, text district, city and arCode, each bound to the JSON key of the same name.
 * PersonExpanded uses it for a birth address; PersonAddress has the same keys but holds
 * ZagsDictionaryItem values, so one JSON payload fits either class.
 */
package kz.fentabex.egov.mgov.model.zags;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes instances serialized before the
	 * change unreadable.
	 */
	private static final long serialVersionUID = -6322113231196856861L;
	@SerializedName("country")
	private DictionaryItem country;
	@SerializedName("district")
	private DictionaryItem district;
	@SerializedName("region")
	private DictionaryItem region;
	/**
	 * The text region and district sit beside the dictionary items and are read independently; no
	 * getter falls back from one to the other, and each returns null when its key is absent.
	 */
	@SerializedName("txtRegion")
	private String txtRegion;
	@SerializedName("city")
	private String city;
	@SerializedName("txtDistrict")
	private String txtDistrict;
	@SerializedName("arCode")
	private String arCode;

	public DictionaryItem getCountry() {
		return country;
	}

	public void setCountry(DictionaryItem country) {
		this.country = country;
	}

	public DictionaryItem getDistrict() {
		return district;
	}

	public void setDistrict(DictionaryItem district) {
		this.district = district;
	}

	public DictionaryItem getRegion() {
		return region;
	}

	public void setRegion(DictionaryItem region) {
		this.region = region;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTxtDistrict() {
		return txtDistrict;
	}

	public void setTxtDistrict(String txtDistrict) {
		this.txtDistrict = txtDistrict;
	}

	public String getTxtRegion() {
		return txtRegion;
	}

	public void setTxtRegion(String txtRegion) {
		this.txtRegion = txtRegion;
	}

	public String getArCode() {
		return arCode;
	}
	public void setArCode(String arCode) {
		this.arCode = arCode;
	}

}
