/*
 * Gson-mapped payment purpose with an id, a code, nameRu and nameKz, and the codeNameRU and
 * codeNameKZ variants, each mapped from a JSON key of the same name.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class PaymentPurpose implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public int id;

    @SerializedName("nameRu")
    public String nameRu;

    @SerializedName("nameKz")
    public String nameKz;

    @SerializedName("codeNameRU")
    public String codeNameRU;

    @SerializedName("codeNameKZ")
    public String codeNameKZ;

    @SerializedName("code")
    public String code;

    @Override
    public String toString() {
        // A Russian default locale selects nameRu and any other language selects nameKz, so the
        // codeName fields never appear in the display text.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return nameRu;
        } else {
            return nameKz;
        }
    }

}
