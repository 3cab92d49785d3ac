/*
 * Serializable holder of a single zags string, mapped from the JSON key of the same name.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MarriageWithUser implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("zags")
    public String zags;

}
