/*
 * Wraps a cancellation reply as a ResponseInfo header and a CancelResult body under the Gson keys
 * info and result.
 */
package kz.fentabex.egov.mgov.model.p2510;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import kz.fentabex.egov.mgov.model.ResponseInfo;

public class CancelResponse implements Serializable {
    /**
     * Changing this value stops instances serialized under the current one from being read back.
     */
    private static final long serialVersionUID = -3477372736846267531L;

    @SerializedName("info")
    private ResponseInfo info;
    @SerializedName("result")
    private CancelResult result;

    public ResponseInfo getInfo() {
        return info;
    }

    public void setInfo(ResponseInfo info) {
        this.info = info;
    }

    public CancelResult getResult() {
        return result;
    }

    public void setResult(CancelResult result) {
        this.result = result;
    }
}
