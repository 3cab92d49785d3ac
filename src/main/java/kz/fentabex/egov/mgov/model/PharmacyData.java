/*
 * One pharmacy as listed in PharmacyMedicine: its name, address, telephone, coordinate, the
 * medicines listed there, summaryNumber and summaryPrice as strings, and the update time as a
 * long.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PharmacyData implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("address")
    public String address;

    @SerializedName("coordinate")
    public Coordinate coordinate;

    @SerializedName("medicines")
    public Medicine[] medicines;

    @SerializedName("name")
    public String name;

    @SerializedName("summaryNumber")
    public String summaryNumber;

    @SerializedName("summaryPrice")
    public String summaryPrice;

    @SerializedName("telephone")
    public String telephone;

    @SerializedName("updateDate")
    public long updateDate;
}
