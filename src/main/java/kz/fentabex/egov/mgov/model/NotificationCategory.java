/*
 * Gson-mapped category with a code, id, multilingual name and url. Each serialized name equals its
 * field name, so renaming a field alone keeps the JSON key.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationCategory implements Serializable {
    @SerializedName("code")
    public String code;

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public MultiLanguageText name;

    @SerializedName("url")
    public String url;
}
