/*
 * Gson model of one stored key and value property, with an id and a ref string, all kept as text.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrivateCabinetProperty implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("key")
    public String key;

    @SerializedName("ref")
    public String ref;

    @SerializedName("value")
    public String value;

}
