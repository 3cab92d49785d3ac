/*
 * Describes one real-estate object: its type, cadastral number, purpose and location text, and an
 * address built from dictionary entries for district, region, city and street plus building,
 * corpus and flat numbers. It also holds the ownership type, the right owners and the rka and mgd
 * values. It is a plain bean with getters and setters only, and nothing is validated or given a
 * default, so every field, including the list, stays null until set.
 */
package kz.fentabex.egov.mgov.model.rn;

import java.io.Serializable;
import java.util.List;

public class ObjectInfoType implements Serializable {

	private static final long serialVersionUID = -2900109880420541187L;

	private String objectType;

	private String cadastralNumber;

	private String purpose;

	private String location;

	private String rka;

	/**
	 * District, region, city and street are DictionaryTypeRn entries rather than strings, while
	 * the building, corpus and flat numbers are plain strings, so a full address has to be put
	 * together from both kinds of value.
	 */
	private DictionaryTypeRn district;

	private DictionaryTypeRn region;

	private DictionaryTypeRn city;

	private DictionaryTypeRn street;

	private String buildingNumber;

	private String corpusNumber;

	private String flatNumber;

	private String ownershipType;

	/**
	 * The list is held by reference and, unlike the pshep wrappers, is not created lazily.
	 * getRightOwners can therefore return null, and changes to a list passed to setRightOwners
	 * show through the getter.
	 */
	private List<RightOwnerType> rightOwners;

	private String mgd;

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getCadastralNumber() {
		return cadastralNumber;
	}

	public void setCadastralNumber(String cadastralNumber) {
		this.cadastralNumber = cadastralNumber;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRka() {
		return rka;
	}

	public void setRka(String rka) {
		this.rka = rka;
	}

	public DictionaryTypeRn getDistrict() {
		return district;
	}

	public void setDistrict(DictionaryTypeRn district) {
		this.district = district;
	}

	public DictionaryTypeRn getRegion() {
		return region;
	}

	public void setRegion(DictionaryTypeRn region) {
		this.region = region;
	}

	public DictionaryTypeRn getCity() {
		return city;
	}

	public void setCity(DictionaryTypeRn city) {
		this.city = city;
	}

	public DictionaryTypeRn getStreet() {
		return street;
	}

	public void setStreet(DictionaryTypeRn street) {
		this.street = street;
	}

	public String getBuildingNumber() {
		return buildingNumber;
	}

	public void setBuildingNumber(String buildingNumber) {
		this.buildingNumber = buildingNumber;
	}

	public String getCorpusNumber() {
		return corpusNumber;
	}

	public void setCorpusNumber(String corpusNumber) {
		this.corpusNumber = corpusNumber;
	}

	public String getFlatNumber() {
		return flatNumber;
	}

	public void setFlatNumber(String flatNumber) {
		this.flatNumber = flatNumber;
	}

	public String getOwnershipType() {
		return ownershipType;
	}

	public void setOwnershipType(String ownershipType) {
		this.ownershipType = ownershipType;
	}

	public List<RightOwnerType> getRightOwners() {
		return rightOwners;
	}

	public void setRightOwners(List<RightOwnerType> rightOwners) {
		this.rightOwners = rightOwners;
	}

	public String getMgd() {
		return mgd;
	}

	public void setMgd(String mgd) {
		this.mgd = mgd;
	}

}
