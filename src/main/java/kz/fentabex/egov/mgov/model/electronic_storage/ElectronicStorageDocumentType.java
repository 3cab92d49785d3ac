/*
 * Gson-mapped document type with a localized name, a code and a flag for child types.
 */
package kz.fentabex.egov.mgov.model.electronic_storage;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.model.LanguageName;

public class ElectronicStorageDocumentType {
    @SerializedName("name")
    public LanguageName name;

    @SerializedName("code")
    public String code;

    @SerializedName("hasChildren")
    public boolean hasChildren;

    public ElectronicStorageDocumentType(){

    }

    @Override
    public String toString() {
        // Returns the name in the current app language, so anything that renders this object
        // through toString shows that label; it throws if name is null.
        return name.getCurrentLanguageName(MGovApplication.getContext());
    }
}
