/*
 * Holds an office entry with Kazakh and Russian names and addresses, two codes, and a text form
 * that depends on the locale.
 */
package kz.fentabex.egov.mgov.model.P4007;

import java.math.BigDecimal;
import java.util.Locale;

public class Scon {

    public String addresskz;
    public String addressru;
    public String executorCode;
    public String nameKz;
    public String nameRu;
    public String spconcode;
    public BigDecimal code;

    /**
     * Reads the default locale on each call; language ru or any unmatched language gives
     * addressru, and only kk gives addresskz.
     */
    @Override
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return addressru;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK")) {
            return addresskz;
        } else {
            return addressru;
        }
    }
}
