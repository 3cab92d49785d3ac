/*
 * Directory entry with a code, ids and names in two languages.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class GovParticipant {

    public String code;
    public String nameKz;
    public String nameRu;
    public int esedoId;
    public String dicType;

    /**
     * Only a Russian default locale gives nameRu; every other language, English included, gives
     * nameKz.
     */
    @Override
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return nameRu;
        } else {
            return nameKz;
        }
    }
}
