/*
 * Gson model of one real estate record with cadastral, building and flat numbers and three
 * LanguageName texts, plus helpers that pick one language from them. Each helper reads
 * R.string.language from the Context's resources, so the text follows the app's localization.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class RealEstate implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long id;

    @SerializedName("kato")
    public String kato;

    @SerializedName("postIndex")
    public String postIndex;

    @SerializedName("address")
    public LanguageName address;

    @SerializedName("streetTypeCode")
    public String streetTypeCode;

    @SerializedName("streetTypeName")
    public LanguageName streetTypeName;

    @SerializedName("streetName")
    public LanguageName streetName;

    @SerializedName("cadastralNumber")
    public String cadastralNumber;

    @SerializedName("buildingNumber")
    public String buildingNumber;

    @SerializedName("corpusNumber")
    public String corpusNumber;

    @SerializedName("flatNumber")
    public String flatNumber;

    /**
     * Exact, case-sensitive match: "EN" returns enText and "RU" returns ruText. Any other value,
     * such as "KZ" or "en", falls through to kkText. The resource is looked up a second time when
     * the first test fails.
     */
    public String getCurrentLanguageAddress(Context context) {
        if (context.getString(R.string.language).equals("EN")) {
            return address.enText;
        } else if (context.getString(R.string.language).equals(
                "RU")) {
            return address.ruText;
        } else {
            return address.kkText;
        }
    }

    /**
     * Same language rule as getCurrentLanguageAddress, applied to the street name.
     */
    public String getCurrentLanguageStreetName(Context context) {
        if (context.getString(R.string.language).equals("EN")) {
            return streetName.enText;
        } else if (context.getString(R.string.language).equals(
                "RU")) {
            return streetName.ruText;
        } else {
            return streetName.kkText;
        }
    }

    /**
     * Same language rule, applied to the street type name.
     */
    public String getCurrentLanguageStreetTypeName(Context context) {
        if (context.getString(R.string.language).equals("EN")) {
            return streetTypeName.enText;
        } else if (context.getString(R.string.language).equals(
                "RU")) {
            return streetTypeName.ruText;
        } else {
            return streetTypeName.kkText;
        }
    }
}
