/*
 * Form option with an id and names in two languages; toString returns nameRu only for a Russian
 * default locale, and nameKz otherwise.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class IncorportationForm {
    public int id;
    public String nameKz;
    public String nameRu;

    @Override
    public String toString(){
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return nameRu;
        } else {
            return nameKz;
        }
    }
}
