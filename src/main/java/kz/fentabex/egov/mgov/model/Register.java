/*
 * Gson model of a registration request carrying XML request text, the phone number as msisdn, and
 * an iin value.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Register implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("requestXml")
    public String requestXml;

    @SerializedName("msisdn")
    public String msisdn;

    @SerializedName("iin")
    public String iin;

}
