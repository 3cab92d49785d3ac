/*
 * Serializable Gson record of an OTP exchange. It carries iin, msisdn, otpTypeId, pin and
 * serviceRequestId plus error and errorDescription, all as strings, and every JSON key equals its
 * field name.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Otp implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("iin")
    public String iin;

    @SerializedName("msisdn")
    public String msisdn;

    @SerializedName("otpTypeId")
    public String otpTypeId;

    @SerializedName("pin")
    public String pin;

    @SerializedName("serviceRequestId")
    public String serviceRequestId;

    @SerializedName("error")
    public String error;

    @SerializedName("errorDescription")
    public String errorDescription;


}
