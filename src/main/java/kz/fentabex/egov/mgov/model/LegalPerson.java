/*
 * Serializable holder of a legal person's Russian and Kazakh names, together with a language, a
 * declarant identifier and a request number, each mapped by Gson from the JSON key of the same
 * name.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegalPerson implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("nameRu")
    public String nameRu;

    @SerializedName("nameKz")
    public String nameKz;

    @SerializedName("language")
    public String language;

    @SerializedName("declarantUin")
    public String declarantUin;

    @SerializedName("requestNumber")
    public String requestNumber;
}
