/*
 * Serializable sender with a text code and a MultiLanguageName, read from the code and name keys.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Sender implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public MultiLanguageName name;
}
