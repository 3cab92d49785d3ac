/*
 * Adds a driverLicenseList array to BaseRefreshData, bound by Gson to the same JSON key and null
 * when absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class DriverLicenseInfo extends BaseRefreshData {
    @SerializedName("driverLicenseList")
    public DriverLicense[] driverLicenseList;
}
