/*
 * Licence data filled by Gson. The two getFormated methods turn the epoch-millisecond dates into
 * dd-MM-yyyy text for display, and each of categories A to F is a separate boolean flag.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.utils.DateUtils;

/**
 * One driver licence; dates are epoch milliseconds.
 */
public class DriverLicense implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("serial")
    public String serial;
    @SerializedName("number")
    public String number;
    @SerializedName("issueDate")
    public long issueDate;
    @SerializedName("expireDate")
    public long expireDate;
    @SerializedName("categoryA")
    public boolean categoryA;
    @SerializedName("categoryB")
    public boolean categoryB;
    @SerializedName("categoryC")
    public boolean categoryC;
    @SerializedName("categoryD")
    public boolean categoryD;
    @SerializedName("categoryE")
    public boolean categoryE;
    @SerializedName("categoryF")
    public boolean categoryF;

    public String getFormatedIssueDate() {
        // 0 stands for a missing date, since Gson leaves a long at 0 when the key is absent. It is
        // shown as an empty string instead of the epoch start; getFormatedExpireDate follows the
        // same rule.
        return issueDate == 0 ? "" : DateUtils.getFormattedDate(issueDate, "dd-MM-yyyy");
    }

    public String getFormatedExpireDate() {
        return expireDate == 0 ? "" : DateUtils.getFormattedDate(expireDate, "dd-MM-yyyy");
    }
}
