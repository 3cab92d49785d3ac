/*
 * Birth address with country, district and region as ZagsDictionaryItem values plus text region,
 * text district, city and arCode. Its JSON keys are the same as in Address, so the same payload
 * fits either class and only the dictionary type differs. Child and MarriagePerson use it for a
 * birth address.
 */
package kz.fentabex.egov.mgov.model.zags;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * адрес рождения
 */
public class PersonAddress implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes addresses serialized before the
	 * change unreadable.
	 */
	private static final long serialVersionUID = 8107475327430093541L;
	@SerializedName("country")
	private ZagsDictionaryItem country;
	@SerializedName("district")
	private ZagsDictionaryItem district;
	@SerializedName("region")
	private ZagsDictionaryItem region;
	/**
	 * The text fields are read independently of the dictionary items above; each getter returns
	 * null when its own key is absent and never falls back to the other form.
	 */
	@SerializedName("txtRegion")
	private String txtRegion;
	@SerializedName("city")
	private String city;
	@SerializedName("txtDistrict")
	private String txtDistrict;
	@SerializedName("arCode")
	private String arCode;

	public ZagsDictionaryItem getCountry() {
		return country;
	}

	public void setCountry(ZagsDictionaryItem country) {
		this.country = country;
	}

	public ZagsDictionaryItem getDistrict() {
		return district;
	}

	public void setDistrict(ZagsDictionaryItem district) {
		this.district = district;
	}

	public ZagsDictionaryItem getRegion() {
		return region;
	}

	public void setRegion(ZagsDictionaryItem region) {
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
