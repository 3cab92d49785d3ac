package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

/**
 * Serializable with serialVersionUID fixed at 1, so instances written earlier still read back
 * after compatible field changes.
 */
public class Province implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public String id;

    @SerializedName("nameKz")
    public String nameKz;

    @SerializedName("nameRu")
    public String nameRu;

    @SerializedName("nameEn")
    public String nameEn;

    @SerializedName("code")
    public String code;

    @SerializedName("hasChildren")
    public boolean hasChildren;

    @SerializedName("selectable")
    public boolean selectable;

    @SerializedName("parent")
    public String parent;

    @Override
    public String toString() {
        // Only a device language equal to "kz" or "kk" (ignoring case) selects nameKz. Every other
        // language, English included, shows nameRu, and nameEn is never used here.
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("KZ") || language.equalsIgnoreCase("kk")) return nameKz;
        else
            return nameRu;
    }
}
