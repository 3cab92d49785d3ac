/*
 * Adds to BaseRefreshData one clinicAttachment object, read by Gson under the key
 * clinicAttachment.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class ClinicAttachments extends BaseRefreshData {
    @SerializedName("clinicAttachment")
    public ClinicAttachmentsInfo clinicAttachment;
}
