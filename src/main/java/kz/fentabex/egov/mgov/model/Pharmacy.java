/*
 * Serializable pharmacy entry mapped by Gson: a long id, a region string, nameKz and nameRu, with
 * no display logic.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Pharmacy implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long id;

    @SerializedName("region")
    public String region;

    @SerializedName("nameKz")
    public String nameKz;

    @SerializedName("nameRu")
    public String nameRu;
}
