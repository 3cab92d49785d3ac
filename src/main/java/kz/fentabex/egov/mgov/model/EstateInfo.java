/*
 * Serializable Gson model of a property record whose five String fields each bind to the JSON key
 * of the same name.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EstateInfo implements Serializable {
    /**
     * Changing this value makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    @SerializedName("cadastralNumber")
    public String cadastralNumber;
    @SerializedName("location")
    public String location;
    @SerializedName("objectType")
    public String objectType;
    @SerializedName("purpose")
    public String purpose;
    @SerializedName("rka")
    public String rka;
}
