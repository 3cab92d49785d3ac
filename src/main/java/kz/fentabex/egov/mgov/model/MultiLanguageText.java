/*
 * Serializable three-language text from the kkText, ruText and enText keys, with two resolvers:
 * one driven by the app's language resource and one by the JVM default locale.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;

public class MultiLanguageText implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("kkText")
    public String kkText;
    @SerializedName("ruText")
    public String ruText;
    @SerializedName("enText")
    public String enText;

    public MultiLanguageText() {

    }

    /**
     * EN or RU (case-insensitive) is honored only if that text is set; otherwise kkText is used,
     * and "--" when kkText is null too.
     */
    public String getCurrentLanguageName(Context context)
    {
        String name = "--";
        if(context.getString(R.string.language).equalsIgnoreCase("EN") && enText != null)
        {
            name = enText;
        }
        else if(context.getString(R.string.language).equalsIgnoreCase("RU") && ruText!= null)
        {
            name = ruText;
        }
        else if(kkText != null)
        {
            name = kkText;
        }

        return name;
    }

    @Override
    public String toString() {
        String name = "";
        if( Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && enText != null) {
            name = enText;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && ruText != null) {
            name = ruText;
        } else {
            name = kkText;
        }

        return name;
    }
}
