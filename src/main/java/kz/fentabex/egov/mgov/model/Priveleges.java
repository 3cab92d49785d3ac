/*
 * Gson model of a coded entry with Russian and Kazakh names, shown through toString.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class Priveleges implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    public String code;

    @SerializedName("nameRu")
    public String nameRu;

    @SerializedName("nameKk")
    public String nameKk;

    @Override
    public String toString() {
        // A device language of "ru" in any case returns nameRu; every other language returns
        // nameKk.
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("RU"))
            return nameRu;
        else
            return nameKk;
    }
}
