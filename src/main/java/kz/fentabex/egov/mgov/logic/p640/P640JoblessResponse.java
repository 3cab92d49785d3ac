/*
 * Holds the jobless-result record that Gson reads from JSON, with each field bound to the JSON key
 * named in its @SerializedName. It is a plain bean: the getters and setters do no checking or
 * conversion. It implements Serializable so the object can go through Java serialization.
 */
package kz.fentabex.egov.mgov.logic.p640;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kz.fentabex.egov.mgov.model.zags.PersonName;

public class P640JoblessResponse implements Serializable {

    /**
     * Fixed id checked when a serialized copy is read back; changing it makes copies written
     * earlier unreadable.
     */
    private static final long serialVersionUID = 5354913744146544996L;

    @SerializedName("declarantUin")
    private String declarantUin;
    @SerializedName("iin")
    private String iin;
    @SerializedName("personName")
    private PersonName personName;
    /**
     * Boxed, so a missing or null JSON value stays null; the number is kept exactly as Gson read
     * it, with no unit conversion here.
     */
    @SerializedName("dateOfBirth")
    private Long dateOfBirth;
    @SerializedName("divisionName")
    private String divisionName;
    @SerializedName("employmentCategory")
    private String employmentCategory;
    @SerializedName("registrationDate")
    private Long registrationDate;
    @SerializedName("docsList")
    private List<P640HedLink> docsList;
    /**
     * Primitive, so an absent JSON key leaves it false.
     */
    @SerializedName("unemployed")
    private boolean unemployed;
    @SerializedName("joblessXMLData")
    private String joblessXMLData;

    public String getDeclarantUin() { return declarantUin; }

    public void setDeclarantUin(String declarantUin) {
        this.declarantUin = declarantUin;
    }

    public String getIin() {
        return iin;
    }

    public void setIin(String iin) {
        this.iin = iin;
    }

    public PersonName getPersonName() {
        return personName;
    }

    public void setPersonName(PersonName personName) {
        this.personName = personName;
    }

    /**
     * Unboxes the Long field, so if the JSON lacked dateOfBirth this call throws
     * NullPointerException; read it only when the value is known to be present.
     * getRegistrationDate behaves the same way.
     */
    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    public String getEmploymentCategory() {
        return employmentCategory;
    }

    public void setEmploymentCategory(String employmentCategory) {
        this.employmentCategory = employmentCategory;
    }

    public long getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(long registrationDate) {
        this.registrationDate = registrationDate;
    }

    public List<P640HedLink> getDocsList() {
        return docsList;
    }

    public void setDocsList(List<P640HedLink> docsList) {
        this.docsList = docsList;
    }

    public boolean isUnemployed() {
        return unemployed;
    }

    public void setUnemployed(boolean unemployed) {
        this.unemployed = unemployed;
    }

    public String getJoblessXMLData() {
        return joblessXMLData;
    }

    public void setJoblessXMLData(String joblessXMLData) {
        this.joblessXMLData = joblessXMLData;
    }
}
