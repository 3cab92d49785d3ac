/*
 * Holds certificate data: alias, body, and start and end times stored as longs, with getters that
 * return the times as strings.
 */
package kz.fentabex.egov.mgov.model.personal_dossie;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class CertificateInformation implements Serializable{
    
    @SerializedName("alias")
    public String alias;
    @SerializedName("body")
    public String body;
    @SerializedName("startDate")
    public long startDate;
    @SerializedName("endDate")
    public long endDate;

    /**
     * Converts through GlobalUtils.GetDateAsString; Gson binds the fields directly, so these
     * getters never affect parsing.
     */
    public String getStartDate() {
        return GlobalUtils.GetDateAsString(startDate);
    }

    public String getEndDate() {
        return GlobalUtils.GetDateAsString(endDate);
    }
}
