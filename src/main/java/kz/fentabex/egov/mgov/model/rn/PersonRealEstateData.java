/*
 * Holds one real-estate record of a person for Gson mapping: the cadastral number, the foundations
 * as localized values, the address text and the right's UID.
 */
package kz.fentabex.egov.mgov.model.rn;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kz.fentabex.egov.mgov.model.approval.LocalizedValues;

/**
 * 
 * Данные по объекту в сведениях о недвижимом имуществе
 * 
 */
public class PersonRealEstateData implements Serializable {

	private static final long serialVersionUID = 1138984878435868988L;

	/**
	 * кадастровый номер
	 */
	@SerializedName("cadastralNumber")
	private String cadastralNumber;

	@SerializedName("foundations")
	private List<LocalizedValues> foundations;

	@SerializedName("realEstateAddress")
	private String realEstateAddress;

	@SerializedName("realEstateRightUID")
	private String realEstateRightUID;

	public String getCadastralNumber() {
		return cadastralNumber;
	}

	public void setCadastralNumber(String cadastralNumber) {
		this.cadastralNumber = cadastralNumber;
	}

	/**
	 * Returns the stored list itself, or null when the JSON had no such key.
	 */
	public List<LocalizedValues> getFoundations() {
		return foundations;
	}

	public void setFoundations(List<LocalizedValues> foundations) {
		this.foundations = foundations;
	}

	public String getRealEstateAddress() {
		return realEstateAddress;
	}

	public void setRealEstateAddress(String realEstateAddress) {
		this.realEstateAddress = realEstateAddress;
	}

	public String getRealEstateRightUID() {
		return realEstateRightUID;
	}

	public void setRealEstateRightUID(String realEstateRightUID) {
		this.realEstateRightUID = realEstateRightUID;
	}

}
