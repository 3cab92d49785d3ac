/*
 * Response pairing status info with a single PrivateCabinetProperty, both read by Gson from
 * matching keys.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrivateCabinetResponseModel implements Serializable {

    @SerializedName("responseInfo")
    public ResponseInfo responseInfo;

    @SerializedName("property")
    public PrivateCabinetProperty property;
}
