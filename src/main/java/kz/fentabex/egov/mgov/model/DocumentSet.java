/*
 * Gson model that adds a documentList array, bound to the JSON key of the same name, to
 * BaseRefreshData; the array stays null when the key is absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class DocumentSet extends BaseRefreshData {
    @SerializedName("documentList")
    public Document[] documentList;
}
