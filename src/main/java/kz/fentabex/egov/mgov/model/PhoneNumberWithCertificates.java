/*
 * Gson fills the number and its CertificateInformation array from the keys phoneNumber and
 * certificate. The array is null when the key is absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.personal_dossie.CertificateInformation;

/**
 * A phone number with the mSign certificates bound to it.
 */
public class PhoneNumberWithCertificates implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("phoneNumber")
    public String phoneNumber;
    @SerializedName("certificate")
    public CertificateInformation[] certificate;

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
