/*
 * Translation triple from the en, kk and ru JSON keys, with getters that turn null into an empty
 * string and a resolver that chooses one text for the app language.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class LanguageSurveyTranslations implements Serializable{

    @SerializedName("en")
    private String en;

    @SerializedName("kk")
    private String kk;

    @SerializedName("ru")
    private String ru;

    public LanguageSurveyTranslations() {
    }

    public String getKk() {
        return (kk == null) ? "" : kk;
    }

    public String getRu() {
        return (ru == null) ? "" : ru;
    }

    public String getEn() {
        return (en == null) ? "" : en;
    }

    /**
     * Tries the app language first (EN or RU, case-insensitive), then kk, ru and en in that order,
     * ending at "-" when all are null; for example, language "EN" with only ru set returns ru.
     */
    public String getCurrentLanguageName(Context context)
    {
        String name = "-";
        if(context.getString(R.string.language).equalsIgnoreCase("EN") && en != null)
        {
            name = en;
        }
        else if(context.getString(R.string.language).equalsIgnoreCase("RU") && ru!= null)
        {
            name = ru;
        }
        else if(kk != null)
        {
            name = kk;
        }
        else if(ru != null)
        {
            name = ru;
        }
        else if(en != null)
        {
            name = en;
        }

        return name;
    }
}
