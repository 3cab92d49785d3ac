/*
 * Holds one clinic attachment record mapped by Gson: clinic name, LanguageName address, territory
 * number, doctor and patient names, cause and begin date.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClinicAttachmentsInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("causeOfAttach")
    public String causeOfAttach;
    @SerializedName("clinicAddress")
    public LanguageName clinicAddress;
    @SerializedName("clinicName")
    public String clinicName;
    /**
     * A primitive long, so an absent JSON key leaves it at 0 rather than null.
     */
    @SerializedName("dateBegin")
    public long dateBegin;
    @SerializedName("doctorFullName")
    public String doctorFullName;
    @SerializedName("numberTerritory")
    public String numberTerritory;
    @SerializedName("patientFullName")
    public String patientFullName;
}
