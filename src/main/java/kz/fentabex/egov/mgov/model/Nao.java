/*
 * Holds a reference entry with an id, code, region, names, full and short addresses in Kz, Ru and
 * En variants, and latitude and longitude kept as strings. Its display text picks a name from the
 * default locale.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class Nao {
    public String id;
    public String code;
    public String region;
    public String nameKz;
    public String nameRu;
    public String nameEn;
    public String addressKz;
    public String shortAddressRu;
    public String addressRu;
    public String shortAddressKz;
    public String addressEn;
    public String shortAddressEn;
    public String latitude;
    public String longitude;

    @Override
    public String toString() {
        // Only a default language of Russian, compared ignoring case, returns nameRu. Every other
        // locale, English included, falls back to nameKz, and either name may be null.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return nameRu;
        } else {
            return nameKz;
        }
    }
}
