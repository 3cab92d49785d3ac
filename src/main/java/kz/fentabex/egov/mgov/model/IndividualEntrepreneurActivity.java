/*
 * Pairs an activity code with its LanguageName, each bound to the JSON key of the same name.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

public class IndividualEntrepreneurActivity {
    @SerializedName("activityCode")
    public String activityCode;
    @SerializedName("activityName")
    public LanguageName activityName;
}
