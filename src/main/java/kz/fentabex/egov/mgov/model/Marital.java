/*
 * Refreshable response wrapper whose only field is the marriage record, read from the marriage
 * key.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class Marital extends BaseRefreshData {

    @SerializedName("marriage")
    public MaritalInfo marriage;

}
