/*
 * Holds one citizen's record as Gson maps it from the JSON keys named in each SerializedName
 * annotation. It nests a ConfirmationInfo and a DeviceInfo and carries a fixed serialVersionUID.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CitizenInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("confirmationInfo")
    public ConfirmationInfo confirmationInfo;
    @SerializedName("deviceInfo")
    public DeviceInfo deviceInfo;
    @SerializedName("iin")
    public String iin;
    @SerializedName("isEnabled")
    public boolean isEnabled;
    @SerializedName("isExists")
    public boolean isExists;
    @SerializedName("msisdn")
    public String msisdn;
}
