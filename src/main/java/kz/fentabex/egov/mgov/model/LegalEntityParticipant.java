/*
 * Refreshable response wrapper holding the legal-entity participant records, a modification
 * timestamp and a subscription flag, each read by Gson from the named JSON key.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class LegalEntityParticipant extends BaseRefreshData{
    @SerializedName("legalEntityParticipants")
    public LegalEntityParticipants[] legalEntityParticipants;

    @SerializedName("lastModifiedDate")
    public long lastModifiedDate;

    @SerializedName("isSubscriptionExist")
    public boolean isSubscriptionExist;
}
