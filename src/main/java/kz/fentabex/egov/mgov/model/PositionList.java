/*
 * Gson model of one kindergarten entry in a queue: names in two languages, the queue position and
 * an age group.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class PositionList implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("kindergardenNameRu")
    public String kindergardenNameRu;

    @SerializedName("kindergardenNameKz")
    public String kindergardenNameKz;

    @SerializedName("queuePosition")
    public long queuePosition;

    @SerializedName("ageGroup")
    public String ageGroup;

    @Override
    public String toString() {
        // Only a device language of "ru" in any case gives the Russian name; "kk", "en" and every
        // other language give the Kazakh one.
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("RU"))
            return kindergardenNameRu;
        else
            return kindergardenNameKz;
    }

}
