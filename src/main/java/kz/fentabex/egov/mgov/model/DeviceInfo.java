/*
 * Holds a device record read by Gson: app id, imei, operating system and version, and installation
 * date as a long. The push and SMS channel booleans read false when absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("appId")
    public String appId;
    @SerializedName("dateOfInstallation")
    public long dateOfInstallation;
    @SerializedName("imei")
    public String imei;
    @SerializedName("operatingSystem")
    public String operatingSystem;
    @SerializedName("osVersion")
    public String osVersion;
    @SerializedName("pushChannel")
    public boolean pushChannel;
    @SerializedName("smsChannel")
    public boolean smsChannel;
}
