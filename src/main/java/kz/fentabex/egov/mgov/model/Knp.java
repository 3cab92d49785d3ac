/*
 * Serializable record with Kazakh and Russian names, shown through toString.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;
import java.util.Locale;

public class Knp implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String nameKz;
    public String nameRu;
    public int code;

    @Override
    public String toString() {
        String name = null;
        // Uses the JVM default locale, not the app resource: language "ru" in any case gives
        // nameRu, and every other language gives nameKz.
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            name = nameRu;
        } else {
            name = nameKz;
        }

        return name;
    }

}
