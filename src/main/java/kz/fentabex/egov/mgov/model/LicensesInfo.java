/*
 * Refreshable wrapper for the License array, a count and a timestamp.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class LicensesInfo extends BaseRefreshData{
    @SerializedName("licenses")
    public License[] licensesList;

    /**
     * Taken from licenseCount as sent; this class never computes it from licensesList.
     */
    @SerializedName("licenseCount")
    public int licenceCount;

    @SerializedName("lastModifiedDate")
    public long lastModifiedDate;

}
