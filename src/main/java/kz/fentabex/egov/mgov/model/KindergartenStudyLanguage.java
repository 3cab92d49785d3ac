/*
 * Study language option; toString gives nameRu for a Russian default locale and nameKk for every
 * other language.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class KindergartenStudyLanguage {
    public String code;
    public String nameRu;
    public String nameKk;

    @Override
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return nameRu;
        } else {
            return nameKk;
        }
    }
}
