/*
 * Serializable pair of an organization name and type, filled by Gson from the orgName and orgType
 * JSON keys.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegalOrganization implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("orgName")
    public String orgName;

    @SerializedName("orgType")
    public String orgType;
}
