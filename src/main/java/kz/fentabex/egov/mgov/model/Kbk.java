/*
 * Serializable Gson model with names in three languages, an id and a code. getName follows the app
 * language resource while toString follows the device locale, so the two can disagree.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;

public class Kbk implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("nameKz")
    public String nameKz;
    @SerializedName("nameRu")
    public String nameRu;
    @SerializedName("nameEn")
    public String nameEn;
    @SerializedName("id")
    public String id;
    @SerializedName("code")
    public String code;

    /**
     * Uses an exact, case-sensitive match: "KZ" gives nameKz and "RU" gives nameRu. Any other
     * value, including "kz", gives nameEn.
     */
    public String getName (Context mContext){
        if (mContext.getString(R.string.language).equals("KZ")){
            return nameKz;
        } else if (mContext.getString(R.string.language).equals("RU")){
            return nameRu;
        } else {
            return nameEn;
        }
    }

    /**
     * Matches locale language "kk" or "ru" ignoring case; any other language gives nameEn.
     */
    @Override
    public String toString(){
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK")) {
            return nameKz;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")){
            return nameRu;
        } else {
            return nameEn;
        }
    }
}
