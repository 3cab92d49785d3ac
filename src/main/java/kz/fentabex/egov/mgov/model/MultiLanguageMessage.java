/*
 * Serializable pair of Kazakh and Russian message texts, one of which is returned for the app
 * language.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class MultiLanguageMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String kz;
    public String ru;

    /**
     * Only an exact "RU" resource value returns ru; all other values return kz, with no null
     * fallback.
     */
    public String getCurrentLanguageName(Context context) {
        if(context.getString(R.string.language).equals("EN")) {
            return kz;
        } else if(context.getString(R.string.language).equals("RU")) {
            return ru;
        } else {
            return kz;
        }
    }
}
