/*
 * Organization form entry with an id, nameKz and nameRu. Its display text shows nameRu under a
 * Russian default locale and nameKz otherwise.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class OrganizationForm {

    public int id;
    public String nameKz;
    public String nameRu;

    @Override
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return nameRu;
        } else {
            return nameKz;
        }
    }

}
