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
     * Case-sensitive match on the language resource, unlike equalsIgnoreCase elsewhere. Any value
     * other than "en" or "ru" returns kk.
     */
    public String getPassport(Context context) {
        if (context.getString(R.string.language).equals("en"))
            return ru;
        else if (context.getString(R.string.language).equals("ru"))
            return ru;
        else
            return kk;
    }

}
