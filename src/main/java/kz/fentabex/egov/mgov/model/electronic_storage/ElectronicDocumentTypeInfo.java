/*
 * Gson-mapped reply that lists the available document types alongside the common response status.
 * The no-argument constructor leaves both fields null until Gson fills them.
 */
package kz.fentabex.egov.mgov.model.electronic_storage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class ElectronicDocumentTypeInfo {

    @SerializedName("responseInfo")
    public ResponseInfo responseInfo;

    @SerializedName("documentTypeList")
    public ArrayList<ElectronicStorageDocumentType> documentTypeList;

    public ElectronicDocumentTypeInfo() {}
}
