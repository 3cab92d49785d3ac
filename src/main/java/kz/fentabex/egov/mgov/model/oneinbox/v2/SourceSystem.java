/*
 * Holds one inbox filter entry with a numeric id, code, unread count and multilingual names, and
 * returns its id and code as strings through the Filter overrides. toString picks a display label
 * for the device's default language.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.util.Locale;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class SourceSystem extends Filter {

    public int id;
    public MultiLanguageText name;
    public int unreadCount;
    public MultiLanguageText miniName;
    public MultiLanguageText shortName;
    public String code;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getId() {
        // The int id is turned into a decimal string, so 42 becomes "42".
        return Integer.toString(id);
    }

    @Override
    public String toString() {
        // The short name is used when any of its three texts is set. Otherwise the full name is
        // used. Either way, English and Russian are chosen only when the locale matches and that
        // text is non-null, and every other case returns kkText, even if kkText is null.
        if (shortName != null && (shortName.enText != null || shortName.ruText != null || shortName.kkText != null)) {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && shortName.enText != null) {
                return shortName.enText;
            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && shortName.ruText != null) {
                return shortName.ruText;
            } else {
                return shortName.kkText;
            }
        } else {
            // Here name is dereferenced without a null check, so name must be set whenever
            // shortName is absent or empty.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && name.enText != null) {
                return name.enText;
            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && name.ruText != null) {
                return name.ruText;
            } else {
                return name.kkText;
            }
        }
    }
}
