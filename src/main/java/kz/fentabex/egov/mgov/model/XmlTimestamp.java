package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Unsigned request XML returned by app/xml, to be signed by the user.
 */
public class XmlTimestamp implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("xml")
    public String xml;
}
