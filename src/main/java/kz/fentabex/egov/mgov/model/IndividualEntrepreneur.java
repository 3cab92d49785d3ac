/*
 * Adds to BaseRefreshData one IndividualEntrepreneurInfo, bound to the key individualEntrepreneur
 * and null when absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class IndividualEntrepreneur extends BaseRefreshData {
    private static final long serialVersionUID = 1L;
    @SerializedName("individualEntrepreneur")
    public IndividualEntrepreneurInfo individualEntrepreneur;
}
