/*
 * Serializable Gson model pairing an initiator's code with its MultiLanguageName; the fixed
 * serialVersionUID keeps older serialized copies readable.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Initiator implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("name")
    public MultiLanguageName name;
    @SerializedName("code")
    public String code;
}
