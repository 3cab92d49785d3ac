package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReceiptCheck implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("bankName")
    public String bankName;

    @SerializedName("payerName")
    public String payerName;

    @SerializedName("transactionId")
    public String transactionId;

    /**
     * Boxed Long, so it stays null when absent, while the primitive fields default to 0.
     */
    @SerializedName("payDate")
    public Long payDate;

    /**
     * Read into a float, so the value is kept in single precision.
     */
    @SerializedName("amount")
    public float amount;

    @SerializedName("authorizationCode")
    public String authorizationCode;

    @SerializedName("downloadUrl")
    public String downloadUrl;

    @SerializedName("supportPhoneNumber")
    public String supportPhoneNumber;

    @SerializedName("kbk")
    public Kbk kbk;

    @SerializedName("kno")
    public Kno kno;

}
