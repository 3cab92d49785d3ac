package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "error" object of a failed password change.
 */
public class error implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    public String code;
    @SerializedName("message")
    public MultiLanguageText message;
}
