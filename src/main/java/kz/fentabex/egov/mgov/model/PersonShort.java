/*
 * Gson-mapped short person record with an iin, a structured name, birth date, gender, current age,
 * capability and document flags, and a status.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PersonShort implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("iin")
    public String iin;

    @SerializedName("name")
	public Name name;

    @SerializedName("dateOfBirth")
	public long dateOfBirth;

    @SerializedName("gender")
	public String gender;

    @SerializedName("currentAge")
	public int currentAge;

    @SerializedName("capable")
	public boolean capable;

    @SerializedName("hasActualDocuments")
	public boolean hasActualDocuments;

    @SerializedName("status")
	public String status;

    @Override
    public String toString() {
        // Formats as last, first and middle name separated by spaces, then a newline and the iin.
        // A null part prints as "null", and a null name throws NullPointerException.
        return String.format("%s %s %s\n%s", name.lastName, name.firstName, name.middleName, iin);
    }

}
