/*
 * Child data for a birth record, each field bound to the JSON key of the same name. Sex,
 * nationality and citizenship are ZagsDictionaryItem values and the birth address is a
 * PersonAddress, matching the types MarriagePerson uses.
 */
package kz.fentabex.egov.mgov.model.zags;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * сведения по ребенку
 */
public class Child implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes child data serialized before the
	 * change unreadable.
	 */
	private static final long serialVersionUID = -4869816598746870653L;
	@SerializedName("iin")
    private String iin;
	@SerializedName("name")
	private PersonName name;

	/**
	 * Nullable Long, so a missing birthDate stays null, unlike the primitive birth date in
	 * MarriagePerson, which reads as 0.
	 */
	@SerializedName("birthDate")
	private Long birthDate;
	@SerializedName("birthAddress")
	private PersonAddress birthAddress;
	@SerializedName("sex")
	private ZagsDictionaryItem sex;
	@SerializedName("nationality")
	private ZagsDictionaryItem nationality;
	@SerializedName("citizenship")
	private ZagsDictionaryItem citizenship;

	public String getIin() {
		return iin;
	}

	public void setIin(String iin) {
		this.iin = iin;
	}

	public PersonName getName() {
		return name;
	}

	public void setName(PersonName name) {
		this.name = name;
	}

	public Long getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Long birthDate) {
		this.birthDate = birthDate;
	}
	public PersonAddress getBirthAddress() {
		return birthAddress;
	}

	public void setBirthAddress(PersonAddress birthAddress) {
		this.birthAddress = birthAddress;
	}
	public ZagsDictionaryItem getSex() {
		return sex;
	}

	public void setSex(ZagsDictionaryItem sex) {
		this.sex = sex;
	}

	public ZagsDictionaryItem getNationality() {
		return nationality;
	}

	public void setNationality(ZagsDictionaryItem nationality) {
		this.nationality = nationality;
	}

	public ZagsDictionaryItem getCitizenship() {
		return citizenship;
	}

	public void setCitizenship(ZagsDictionaryItem citizenship) {
		this.citizenship = citizenship;
	}

}
