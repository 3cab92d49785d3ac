/*
 * Serializable reply with a numeric code, iinbin, message and requiredLvl read from JSON keys of
 * the same names. toString prints all four on one line and quotes the strings, so a null field
 * appears as 'null'.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    public int code;

    @SerializedName("iinbin")
    public String iinbin;

    @SerializedName("message")
    public String message;

    @SerializedName("requiredLvl")
    public String requiredLvl;

    @Override
    public String toString() {
        return "ResponseInfo{" +
                "code=" + code +
                ", iinbin='" + iinbin + '\'' +
                ", message='" + message + '\'' +
                ", requiredLvl='" + requiredLvl + '\'' +
                '}';
    }

}
