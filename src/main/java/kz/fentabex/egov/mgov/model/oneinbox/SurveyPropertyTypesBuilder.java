/*
 * Reads a JSON object with an id and a translated name, and returns a display string chosen by the
 * device's default locale, so it can be shown directly wherever toString supplies a label.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

import kz.fentabex.egov.mgov.model.LanguageSurveyTranslations;

public class SurveyPropertyTypesBuilder implements Serializable {

    @SerializedName("id")
    public long id;

    @SerializedName("name")
    private LanguageSurveyTranslations name;

    public LanguageSurveyTranslations getName(){
        return name == null ? new LanguageSurveyTranslations() : name;
    }

    /**
     * Compares the default locale's language code ignoring case: "en" returns getEn(), "ru"
     * returns getRu(), and any other language, for example "de" or "kk", falls through to getKk().
     * The locale is read on every call, so the text follows a locale change.
     */
    @Override
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN")){
            return getName().getEn();
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
            return getName().getRu();
        return getName().getKk();
    }
}
