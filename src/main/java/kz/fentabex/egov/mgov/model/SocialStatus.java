/*
 * Serializable social status with an id, a localized name, a code, and issue and expire times. The
 * numeric fields are left at 0 when their keys are absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SocialStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long id;
    @SerializedName("name")
    public LanguageName name;
    @SerializedName("code")
    public String code;
    @SerializedName("issueDate")
    public long issueDate;
    @SerializedName("expireDate")
    public long expireDate;

}
