/*
 * Gson fills each field from the key named in SerializedName. violationDate is a long timestamp,
 * penaltyCost a float, and everything else is kept as the raw string from the reply.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One traffic fine of the user.
 */
public class TransportPenalty implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("violatorFullName")
    public String violatorFullName;
    @SerializedName("violationName")
    public String violationName;
    @SerializedName("violationPlace")
    public String violationPlace;
    /**
     * Reads 0 when the key is absent, as Gson leaves primitives at their defaults.
     */
    @SerializedName("violationDate")
    public long violationDate;
    @SerializedName("penaltyCost")
    public float penaltyCost;
    @SerializedName("punishmentMain")
    public String punishmentMain;
    @SerializedName("punishmentAdditional")
    public String punishmentAdditional;
    @SerializedName("benName")
    public String benName;
    @SerializedName("benBank")
    public String benBank;
    @SerializedName("knp")
    public String knp;
    @SerializedName("knpName")
    public String knpName;
    @SerializedName("requestNumber")
    public String requestNumber;
    @SerializedName("status")
    public String status;
}
