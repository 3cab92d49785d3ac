/*
 * Region code list response on the BaseRefreshData base. Gson fills regionCodeResponse from a key
 * of the same name, then regionCodeRestList inside it. Each entry holds flags, a code, an id and a
 * LanguageName, and its toString gives the label shown in lists.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class RegionBuilder extends BaseRefreshData {

    public RegionCodeResponse regionCodeResponse;

    public class RegionCodeResponse implements Serializable {

        @SerializedName("regionCodeRestList")
        public RegionCodeRestList[] regionCodeRestList;
    }

    /**
     * Inner class, so each instance is tied to an enclosing RegionBuilder; the boolean flags stay
     * false when their keys are absent.
     */
    public class RegionCodeRestList implements Serializable {

        @SerializedName("available")
        public boolean available;

        @SerializedName("haveChildrens")
        public boolean haveChildrens;

        @SerializedName("code")
        public String code;

        @SerializedName("id")
        public String id;

        @SerializedName("selectable")
        public boolean selectable;

        @SerializedName("name")
        public LanguageName name;

        @Override
        public String toString() {
            // Kazakh text only when the device language equals "kk" or "kz" ignoring case, otherwise
            // Russian. Throws NullPointerException when name was absent.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK")
                    || Locale.getDefault().getLanguage().equalsIgnoreCase("KZ")) {
                return name.kkText;
            } else {
                return name.ruText;
            }
        }
    }
}
