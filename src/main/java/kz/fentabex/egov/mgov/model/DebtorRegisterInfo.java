/*
 * Gson fills one enforcement proceeding from the JSON keys named in SerializedName. The officer's
 * and recoverer's names come as three separate parts each, and the organ and department names come
 * as MultiLanguageText.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One enforcement proceeding of the debtor register.
 */
public class DebtorRegisterInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("execProcNum")
    public String execProcNum;
    /**
     * Both dates are primitive longs, so they read 0 when the key is absent, because Gson leaves
     * primitives at their defaults.
     */
    @SerializedName("ipStartDate")
    public long ipStartDate;
    /**
     * A double, so the sum is a binary floating-point value, not an exact decimal.
     */
    @SerializedName("amount")
    public double amount;
    @SerializedName("officerSurname")
    public String officerSurname;
    @SerializedName("officerFirstName")
    public String officerFirstName;
    @SerializedName("officerMiddleName")
    public String officerMiddleName;
    @SerializedName("recovererSurname")
    public String recovererSurname;
    @SerializedName("recovererFirstName")
    public String recovererFirstName;
    @SerializedName("recovererMiddleName")
    public String recovererMiddleName;
    @SerializedName("ilOrgan")
    public MultiLanguageText ilOrgan;
    @SerializedName("disaName")
    public MultiLanguageText disaName;
    @SerializedName("disaDepartmentName")
    public MultiLanguageText disaDepartmentName;
    @SerializedName("banExist")
    public boolean banExist;
    @SerializedName("banStartDate")
    public long banStartDate;
}
