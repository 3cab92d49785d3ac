/*
 * Serializable phone record with a number and its certificate list. toString returns only the
 * number, which may be null.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Phone implements Serializable {
    private static final long serialVersionUID = 8543624088459591989L;

    @SerializedName("phone_number")
    public String phone_number;

    @SerializedName("certificates")
    public CertificateInfo[] certificates;

    @Override
    public String toString() {
        return phone_number;
    }
}
