/*
 * Serializable holder for a user's iin, status, names, nationality and a dateOfBirth kept as a
 * long.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class CurrentUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public Name name;
	public Nationality nationality;
	public long dateOfBirth;
	public String iin;
	public String status;
	public String fullName;
	public String middleName;

}
