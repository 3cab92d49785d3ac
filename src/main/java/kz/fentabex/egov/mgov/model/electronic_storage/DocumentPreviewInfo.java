/*
 * Gson-mapped reply that carries a document preview path together with the common response status
 * block.
 */
package kz.fentabex.egov.mgov.model.electronic_storage;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class DocumentPreviewInfo {
    @SerializedName("path")
    public String path;

    @SerializedName("responseInfo")
    public ResponseInfo responseInfo;
}
