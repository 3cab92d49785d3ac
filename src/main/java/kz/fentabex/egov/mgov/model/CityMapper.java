/*
 * Holds a city's id, status and two display names; toString returns displayNameRu under a ru
 * default locale, else displayNameKz, even when that is null.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class CityMapper {
    public String displayNameKz;
    public String displayNameRu;
    public int id;
    public int statusId;

    @Override
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
            return displayNameRu;
        else
            return displayNameKz;
    }
}
