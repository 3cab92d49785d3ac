/*
 * A mutable request bean. When byIin is true the search uses iin; otherwise it uses surname, name,
 * middleName and dateOfBirth. The setters never clear the fields of the other mode.
 */
package kz.fentabex.egov.mgov.model.zags;

/**
 * Search for a ZAGS record either by IIN or by full name and birth date, as byIin says.
 */
public class SearchRequest {

	private boolean byIin;
	private String iin;
	private String surname;
	private String name;
	private String middleName;
	/**
	 * A string formatted by the caller; this class does not parse or check it.
	 */
	private String dateOfBirth;

	public boolean isByIin() {
		return byIin;
	}

	public void setByIin(boolean byIin) {
		this.byIin = byIin;
	}

	public String getIin() {
		return iin;
	}

	public void setIin(String iin) {
		this.iin = iin;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
}
