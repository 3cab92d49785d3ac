package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class ServicePassport implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("ru")
    private String ru;

    @SerializedName("kk")
    private String kk;

    @SerializedName("en")
    private String en;

    /**
     * The language resource is "EN", "RU" or "KZ", matched ignoring case. Any value other than
     * "en" or "ru" returns kk.
     */
    public String getPassport(Context context) {
        if (context.getString(R.string.language).equalsIgnoreCase("en"))
            return en;
        else if (context.getString(R.string.language).equalsIgnoreCase("ru"))
            return ru;
        else
            return kk;
    }

}
