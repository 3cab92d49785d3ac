/*
 * Gson model for a transport response: the transportList array plus section, subscription and
 * last-modified fields kept as raw strings, Serializable with a fixed version id.
 */
package kz.fentabex.egov.mgov.logic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.Transport;

public class TransportList implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("transportList")
    public Transport[] transports;
    @SerializedName("isSectionEnabled")
    public String isSectionEnabled;
    @SerializedName("isSubscriptionExist")
    public String isSubscriptionExist;
    @SerializedName("lastModifiedDate")
    public String lastModifiedDate;
}
