/*
 * Wraps one availability reply as a ResponseInfo header plus an AvailableResult body, bound by
 * Gson to the JSON keys info and result.
 */
package kz.fentabex.egov.mgov.model.p2510;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import kz.fentabex.egov.mgov.model.ResponseInfo;

public class AvailableResponse implements Serializable {
    /**
     * Kept fixed so serialized instances stay readable; changing it makes existing ones fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7649787436329698457L;
    
    @SerializedName("info")
    private ResponseInfo info;
    @SerializedName("result")
    private AvailableResult result;

    public ResponseInfo getInfo() {
        return info;
    }

    public void setInfo(ResponseInfo info) {
        this.info = info;
    }

    public AvailableResult getResult() {
        return result;
    }

    public void setResult(AvailableResult result) {
        this.result = result;
    }
}
