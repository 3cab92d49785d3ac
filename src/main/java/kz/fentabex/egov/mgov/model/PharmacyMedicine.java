/*
 * Response holding the array of PharmacyData entries and a request number that stays null when
 * absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PharmacyMedicine implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("pharmacies")
    public PharmacyData[] pharmacies;

    @SerializedName("requestNumber")
    public Long requestNumber;
}
