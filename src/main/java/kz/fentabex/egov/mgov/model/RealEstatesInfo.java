/*
 * Real estate list response on the BaseRefreshData base. The JSON key "realtyList" fills
 * realEstateList, and realtyCount is a separate value from the server, not derived from the array.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class RealEstatesInfo extends BaseRefreshData {

    @SerializedName("realtyList")
    public RealEstate[] realEstateList;

    @SerializedName("id")
    public long id;

    @SerializedName("lastModifiedDate")
    public long lastModifiedDate;

    @SerializedName("realtyCount")
    public int realtyCount;

}
