/*
 * Serializable marriage record read by Gson, holding the zags code and zagsName text, the act
 * number, the partner's identifier and names, myLastnameBefore, and two dates kept as long values.
 * The two formatting helpers render those dates as dd-MM-yyyy text through DateUtils.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.utils.DateUtils;

public class MaritalInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("zagsCode")
    public String zagsCode;
    @SerializedName("registrationDate")
    public long registrationDate;
    @SerializedName("actNumber")
    public String actNumber;
    @SerializedName("partnerIin")
    public String partnerIin;
    @SerializedName("partnerLastname")
    public String partnerLastname;
    @SerializedName("partnerFirstname")
    public String partnerFirstname;
    @SerializedName("partnerPatronymic")
    public String partnerPatronymic;
    @SerializedName("partnerLastnameAfter")
    public String partnerLastnameAfter;
    @SerializedName("id")
    public long id;
    @SerializedName("lastModifiedDate")
    public long lastModifiedDate;
    @SerializedName("zagsName")
    public MultiLanguageText zagsName;
    @SerializedName("myLastnameBefore")
    public String myLastnameBefore;


    public String getFormatedLastModifiedDate() {
        // Zero is treated as an absent date and yields an empty string rather than a formatted
        // epoch date.
        if(lastModifiedDate == 0) {
            return "";
        } else {
            return DateUtils.getFormattedDate(lastModifiedDate, "dd-MM-yyyy");
        }
    }

    /**
     * Applies the same zero-means-absent rule to registrationDate: 0 gives "", and any other value
     * goes to DateUtils with the dd-MM-yyyy pattern.
     */
    public String getFormatedRegistrationDate() {
        if(registrationDate == 0) {
            return "";
        } else {
            return DateUtils.getFormattedDate(registrationDate, "dd-MM-yyyy");
        }
    }
}
