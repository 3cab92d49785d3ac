/*
 * Serializable license record parsed by Gson, with identifier strings, validity and suspension
 * dates kept as raw long values, and the activityType and licensiar texts in three languages. Both
 * getters read the app's language resource and return the matching LanguageName field directly.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class License implements Serializable {
    private static final long serialVersionUID = 1L;

    // Id
    @SerializedName("number")
    public String number;
    @SerializedName("series")
    public String series;
    @SerializedName("globalUniqueNumber")
    public String globalUniqueNumber;
    @SerializedName("nikad")
    public String nikad;

    // Date
    @SerializedName("validityStartDate")
    public long validityStartDate;
    @SerializedName("validityEndDate")
    public long validityEndDate;
    @SerializedName("suspendingStartDate")
    public long suspendingStartDate;
    @SerializedName("suspendingEndDate")
    public long suspendingEndDate;
    @SerializedName("stopSuspendDuplicateDate")
    public long stopSuspendDuplicateDate;

    // Info
    @SerializedName("activityType")
    public LanguageName activityType;
    @SerializedName("licensiar")
    public LanguageName licensiar;


    /**
     * Exact match on R.string.language: "EN" gives enText, "RU" gives ruText, and any other value
     * gives kkText. Unlike LanguageName.getCurrentLanguageName there is no fallback, so a null
     * variant is returned as null.
     */
    public String getCurrentLanguageActivityType(Context context) {
        if (context.getString(R.string.language).equals("EN")) {
            return activityType.enText;
        } else if (context.getString(R.string.language).equals("RU")) {
            return activityType.ruText;
        } else {
            return activityType.kkText;
        }
    }


    /**
     * Uses the same selection as getCurrentLanguageActivityType, applied to licensiar.
     */
    public String getCurrentLanguageLicensiar(Context context) {
        if (context.getString(R.string.language).equals("EN")) {
            return licensiar.enText;
        } else if (context.getString(R.string.language).equals("RU")) {
            return licensiar.ruText;
        } else {
            return licensiar.kkText;
        }
    }
}
