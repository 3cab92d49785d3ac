/*
 * Gson-mapped phone payment details: the amount to pay as a float, the city, the personal account
 * number and the phone number.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhonePaymentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("amountForPaying")
    public float amountForPaying;

    @SerializedName("city")
    public String city;

    @SerializedName("personalAccountNumber")
    public String personalAccountNumber;

    @SerializedName("phoneNumber")
    public String phoneNumber;

}
