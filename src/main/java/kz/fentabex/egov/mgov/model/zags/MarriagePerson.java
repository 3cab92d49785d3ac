/*
 * One spouse in a MarriageRecord, with iin, name, birth date, capable flag, last name after
 * marriage and a PersonAddress birth address, each bound to its JSON key.
 */
package kz.fentabex.egov.mgov.model.zags;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MarriagePerson implements Serializable {

	private static final long serialVersionUID = -4313310121489004090L;
	@SerializedName("iin")
	private String iin;
	@SerializedName("name")
	private PersonName name;
	/**
	 * Primitive long, so a missing birthDate leaves 0 rather than null.
	 */
	@SerializedName("birthDate")
	private long birthDate;
	/**
	 * The initializer makes true the default: Gson runs the implicit no-argument constructor, so
	 * the value stays true unless the JSON sets capable to false.
	 */
	@SerializedName("capable")
	private boolean capable = true;
	@SerializedName("lastNameAfter")
	private String lastNameAfter;
	@SerializedName("birthAddress")
	private PersonAddress birthAddress;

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

	public long getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(long birthDate) {
		this.birthDate = birthDate;
	}

	public boolean isCapable() {
		return capable;
	}

	public void setCapable(boolean capable) {
		this.capable = capable;
	}

	public String getLastNameAfter() {
		return lastNameAfter;
	}

	public void setLastNameAfter(String lastNameAfter) {
		this.lastNameAfter = lastNameAfter;
	}

	public PersonAddress getBirthAddress() {
		return birthAddress;
	}

	public void setBirthAddress(PersonAddress birthAddress) {
		this.birthAddress = birthAddress;
	}
}
