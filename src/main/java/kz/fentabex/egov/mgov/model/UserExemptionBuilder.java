/*
 * Holds one Gson-read flag, which stays false when the key is absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserExemptionBuilder implements Serializable
{
    @SerializedName("entitledToBenefits")
    public boolean entitledToBenefits;

}
