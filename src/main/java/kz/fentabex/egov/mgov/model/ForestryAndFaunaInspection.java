/*
 * Serializable Gson model for one inspection entry, with names and addresses in three language
 * variants, a code, an id, a deletion flag and an int region field. Each private field has a plain
 * getter and setter.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ForestryAndFaunaInspection implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible class
	 * changes; altering it breaks reading older data.
	 */
	private static final long serialVersionUID = 3439942145077296767L;
	@SerializedName("addressEn")
	private String addressEn;
	@SerializedName("addressKaz")
	private String addressKaz;
	@SerializedName("addressRus")
	private String addressRus;
	@SerializedName("code")
	private String code;
	@SerializedName("id")
	private String id;
	@SerializedName("isMarkedToDelete")
	private boolean isMarkedToDelete;
	@SerializedName("nameEn")
	private String nameEn;
	@SerializedName("nameKz")
	private String nameKz;
	@SerializedName("nameRu")
	private String nameRu;
	/**
	 * The JSON key is spelled "reqion", so the Java field can be renamed only while this
	 * annotation keeps that key.
	 */
	@SerializedName("reqion")
	private int reqion;
	
	public String getAddressEn() {
		return addressEn;
	}
	public void setAddressEn(String addressEn) {
		this.addressEn = addressEn;
	}
	public String getAddressKaz() {
		return addressKaz;
	}
	public void setAddressKaz(String addressKaz) {
		this.addressKaz = addressKaz;
	}
	public String getAddressRus() {
		return addressRus;
	}
	public void setAddressRus(String addressRus) {
		this.addressRus = addressRus;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isMarkedToDelete() {
		return isMarkedToDelete;
	}
	public void setMarkedToDelete(boolean isMarkedToDelete) {
		this.isMarkedToDelete = isMarkedToDelete;
	}
	public String getNameEn() {
		return nameEn;
	}
	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}
	public String getNameKz() {
		return nameKz;
	}
	public void setNameKz(String nameKz) {
		this.nameKz = nameKz;
	}
	public String getNameRu() {
		return nameRu;
	}
	public void setNameRu(String nameRu) {
		this.nameRu = nameRu;
	}
	public int getReqion() {
		return reqion;
	}
	public void setReqion(int reqion) {
		this.reqion = reqion;
	}
	
	/**
	 * Returns nameRu whatever the device locale, so string conversion always yields the Russian
	 * name, or null when nameRu is unset.
	 */
	@Override
	public String toString() {
		return getNameRu();
	}

}
