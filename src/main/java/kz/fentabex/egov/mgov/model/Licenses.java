/*
 * Serializable license entry from the licenses array of LicenseBuilder. It holds several
 * identifier strings, a document URL, validity and issue dates kept as raw long values, and nested
 * status and licensee objects whose names resolve by app language.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Licenses implements Serializable {
    private static final long serialVersionUID = 1L;

    // Id
    @SerializedName("nicadNumber")
    public String nicadNumber;
    @SerializedName("applicationNumber")
    public String applicationNumber;
    @SerializedName("nicadDocumentNumber")
    public String nicadDocumentNumber;
    @SerializedName("documentNumber")
    public String documentNumber;
    @SerializedName("licenceNumber")
    public String licenceNumber;

    // Url
    @SerializedName("url")
    public String url;

    // Date
    @SerializedName("validityStartDate")
    public long validityStartDate;
    @SerializedName("validityEndDate")
    public long validityEndDate;
    @SerializedName("issueDate")
    public long issueDate;

    // Status
    @SerializedName("status")
    public LicenseStatus status;

    // LicenseInfo
    @SerializedName("licenseeInfo")
    public LicenseInfo licenseeInfo;
}
