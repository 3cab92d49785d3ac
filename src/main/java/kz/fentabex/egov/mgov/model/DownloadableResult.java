/*
 * Serializable holder for a download URL and a display name chosen by getName.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class DownloadableResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public String url;
    private String name;
    private String nameRu;
    private String nameEn;
    private String nameKk;

    /**
     * A non-null name always wins. Otherwise the language resource, compared case-insensitively,
     * picks nameEn for "en" or nameRu for "ru" when that name is set, and anything else gives
     * nameKk, even if null. Example: "en" with nameEn null gives nameKk, not nameRu.
     */
    public String getName(Context mContext) {
        if (name != null){
            return name;
        } else{
            if (mContext.getString(R.string.language).equalsIgnoreCase("en") && nameEn != null) {
                return nameEn;
            } else if (mContext.getString(R.string.language).equalsIgnoreCase("ru") && nameRu != null){
                return nameRu;
            } else {
                return nameKk;
            }
        }
    }
}
