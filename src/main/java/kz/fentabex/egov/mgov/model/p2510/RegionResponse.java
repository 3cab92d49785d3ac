/*
 * Wraps a region-list reply: a ResponseInfo header and a list of ProcessingResult regions under
 * the Gson key regions.
 */
package kz.fentabex.egov.mgov.model.p2510;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import kz.fentabex.egov.mgov.model.ResponseInfo;

public class RegionResponse implements Serializable {
    private static final long serialVersionUID = -1978168124581107179L;

    @SerializedName("info")
    private ResponseInfo info;
    /**
     * The element type is ProcessingResult, which carries the region code and names; the list is
     * null when the key is absent.
     */
    @SerializedName("regions")
    private List<ProcessingResult> regions;

    public ResponseInfo getInfo() {
        return info;
    }

    public void setInfo(ResponseInfo info) {
        this.info = info;
    }

    public List<ProcessingResult> getRegions() {
        return regions;
    }

    public void setRegions(List<ProcessingResult> regions) {
        this.regions = regions;
    }
}
