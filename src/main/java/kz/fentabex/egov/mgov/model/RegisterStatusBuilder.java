/*
 * Gson model of a registration status check with read-only getters. Missing strings come back as
 * "", and allowed stays false when its key is absent, so a missing value reads as not allowed.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterStatusBuilder implements Serializable {

    @SerializedName("requestNumber")
    private String requestNumber;

    @SerializedName("allowed")
    private boolean allowed;

    @SerializedName("descriptionKz")
    private String descriptionKz;

    @SerializedName("descriptionRu")
    private String descriptionRu;

    public String getDescriptionKz() {
        return descriptionKz == null ? "" : descriptionKz;
    }

    public String getDescriptionRu() {
        return descriptionRu == null ? "" : descriptionRu;
    }

    public String getRequestNumber() {
        return requestNumber == null ? "" : requestNumber;
    }

    public boolean isAllowed() {
        return allowed;
    }
}
