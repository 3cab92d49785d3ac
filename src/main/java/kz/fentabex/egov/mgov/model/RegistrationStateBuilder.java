/*
 * Registration result with a success flag, a code and a bilingual message; none of the getters
 * returns null.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegistrationStateBuilder implements Serializable {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private LanguageName message;

    @SerializedName("code")
    private String code;

    public boolean isSuccess() {
        return success;
    }

    public LanguageName getMessage() {
        // Creates the empty message once and keeps it, so later calls return the same object with
        // "" in all three texts.
        if (message == null) {
            message = new LanguageName();
            message.ruText = "";
            message.kkText = "";
            message.enText = "";
        }

        return message;
    }

    public String getCode() {
        return code == null ? "" : code;
    }

}
