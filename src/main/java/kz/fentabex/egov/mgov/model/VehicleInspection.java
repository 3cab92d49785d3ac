/*
 * Gson model of one vehicle inspection result: date, vehicle number and model, a boolean
 * conclusion, request number and expiration date.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VehicleInspection implements Serializable
{
    private static final long serialVersionUID = 1L;

    @SerializedName("date")
    public long date;

    @SerializedName("vehicleNumber")
    public String vehicleNumber;

    @SerializedName("vehicleModel")
    public String vehicleModel;

    /**
     * This value is false both for a negative result and when the key is missing.
     */
    @SerializedName("conclusion")
    public boolean conclusion;

    @SerializedName("requestNumber")
    public String requestNumber;

    @SerializedName("expirationDate")
    public long expirationDate;

}
