/*
 * Holds a doctor's id, IIN and names; toString joins first, second and last name with spaces, so a
 * null part prints as "null", e.g. "A null B".
 */
package kz.fentabex.egov.mgov.model;

public class DoctorInformationDictionary {
  public long id = 0L;
  public String firstName;
  public String lastName;
  public String secondName;
  public String iin;


  @Override
  public String toString() {
    return firstName + " " + secondName + " " + lastName;
  }
}
