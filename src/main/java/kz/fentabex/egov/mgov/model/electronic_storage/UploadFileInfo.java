/*
 * Gson-mapped upload body: document type, document name and the file content as a string.
 */
package kz.fentabex.egov.mgov.model.electronic_storage;

import com.google.gson.annotations.SerializedName;

public class UploadFileInfo {

    @SerializedName("documentType")
    public String documentType;

    @SerializedName("documentName")
    public String documentName;

    @SerializedName("content")
    public String content;

}
