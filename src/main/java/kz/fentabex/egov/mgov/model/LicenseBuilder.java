/*
 * Serializable response pairing a request number with the list of Licenses parsed from the
 * licenses JSON array.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LicenseBuilder implements Serializable {

    @SerializedName("requestNumber")
    public String requestNumber;

    @SerializedName("licenses")
    public ArrayList<Licenses> licenses;
}
