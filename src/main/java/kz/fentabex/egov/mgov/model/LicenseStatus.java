/*
 * Serializable license status holding a code and names in three languages, one of which is picked
 * by the app's language resource.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class LicenseStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName ("code")
    public String code;

    @SerializedName ("nameEn")
    public String nameEn;

    @SerializedName ("nameKz")
    public String nameKz;

    @SerializedName ("nameRu")
    public String nameRu;


    /**
     * Follows the same rule as LicenseInfo: "KZ" gives nameKz, "RU" gives nameRu, and any other
     * resource value gives nameEn, with no null fallback.
     */
    public String getLicenseStatusName(Context context) {
        if(context.getString(R.string.language).equals("KZ")) {
            return nameKz;
        } else if(context.getString(R.string.language).equals("RU")) {
            return nameRu;
        } else {
            return nameEn;
        }
    }

}
