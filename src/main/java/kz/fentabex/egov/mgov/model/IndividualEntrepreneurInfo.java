/*
 * Gson fills the entrepreneur's name, address, blank, dates and activity list from the keys named
 * in SerializedName. Registration and delivery dates are primitive, and the three end dates are
 * boxed.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Registration data of an individual entrepreneur. The end dates are null when not set.
 */
public class IndividualEntrepreneurInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    public LanguageName name;
    @SerializedName("address")
    public String address;
    @SerializedName("blankSeries")
    public String blankSeries;
    @SerializedName("blankNumber")
    public String blankNumber;
    /**
     * Primitive longs: they read 0 when absent, unlike the boxed end dates below.
     */
    @SerializedName("registrationDate")
    public long registrationDate;
    @SerializedName("deliveryDate")
    public long deliveryDate;
    /**
     * A boxed Long, so a missing or null value stays null; callers must check before unboxing.
     */
    @SerializedName("suspendEndDate")
    public Long suspendEndDate;
    @SerializedName("inactivityEndDate")
    public Long inactivityEndDate;
    @SerializedName("pseudoCompanyEndDate")
    public Long pseudoCompanyEndDate;
    /**
     * Null when the key is absent.
     */
    @SerializedName("individualEntrepreneurActivityList")
    public IndividualEntrepreneurActivity[] individualEntrepreneurActivityList;
}
