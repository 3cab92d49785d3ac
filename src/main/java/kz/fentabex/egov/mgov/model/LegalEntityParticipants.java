/*
 * Serializable record for one legal-entity participation entry: identifiers, participant type, a
 * three-language name, a modification timestamp and a subscription flag.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegalEntityParticipants implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long id;

    @SerializedName("bin")
    public String bin;

    @SerializedName("rnn")
    public String rnn;

    @SerializedName("regNumber")
    public String regNumber;

    @SerializedName("participantType")
    public String participantType;

    /**
     * A nested object with kkText, ruText and enText keys, parsed into LanguageName.
     */
    @SerializedName("name")
    public LanguageName name;

    @SerializedName("lastModifiedDate")
    public long lastModifiedDate;

    @SerializedName("isSubscriptionExist")
    public boolean isSubscriptionExist;
}
