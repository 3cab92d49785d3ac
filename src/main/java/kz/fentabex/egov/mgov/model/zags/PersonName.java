package kz.fentabex.egov.mgov.model.zags;

import kz.fentabex.egov.mgov.model.Name;

/**
 * Name parts of a person in ZAGS records.
 */
public class PersonName extends Name {

	private static final long serialVersionUID = 1L;

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMiddleName() {
		return middleName;
	}
}
