/*
 * Serializable Gson model for a document's readiness text, code, download URL and multilingual
 * name; ready stays a String, so callers compare its text themselves.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocumentView implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("ready")
    public String ready;
    @SerializedName("code")
    public String code;
    @SerializedName("downloadUrl")
    public String downloadUrl;
    @SerializedName("name")
    public MultiLanguageName name;
}
