/*
 * Abstract base that gives subclasses a ResponseInfo and an UpdateInfo under the Gson keys
 * responseInfo and updateInfo; it cannot be instantiated itself.
 */
package kz.fentabex.egov.mgov.model.personal_dossie;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public abstract class BaseRefreshData implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("responseInfo")
    public ResponseInfo responseInfo;
    @SerializedName("updateInfo")
    public UpdateInfo updateInfo;
}
