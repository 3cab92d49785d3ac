/*
 * Dictionary entry with Russian and Kazakh names and an id.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class MedicalServicesDictionary {
    public String nameRU;
    public String nameKZ;

    public long id;

    @Override
    public String toString ()
    {
        String result = "";
        String locale = Locale.getDefault().getLanguage();
        // JVM default locale "ru" with nameRU set gives nameRU; otherwise nameKZ is used, and ""
        // if that is null too.
        if(locale.equalsIgnoreCase("RU") && nameRU != null) {
            result = nameRU;
        } else if(nameKZ != null) {
            result = nameKZ;
        }

        return  result;
    }
}
