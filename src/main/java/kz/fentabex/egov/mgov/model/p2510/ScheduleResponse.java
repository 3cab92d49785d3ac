/*
 * Top of the schedule reply: a ResponseInfo header and a Schedule read from the key raspisanie,
 * which nests RaspisanieData days and RaspisanieTime slots.
 */
package kz.fentabex.egov.mgov.model.p2510;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import kz.fentabex.egov.mgov.model.ResponseInfo;

public class ScheduleResponse implements Serializable {
    private static final long serialVersionUID = -3717178701536212366L;

    @SerializedName("info")
    private ResponseInfo info;
    /**
     * Null when the raspisanie key is missing, so callers of getRaspisanie must check for null.
     */
    @SerializedName("raspisanie")
    private Schedule raspisanie;

    public ResponseInfo getInfo() {
        return info;
    }

    public void setInfo(ResponseInfo info) {
        this.info = info;
    }

    public Schedule getRaspisanie() {
        return raspisanie;
    }

    public void setRaspisanie(Schedule raspisanie) {
        this.raspisanie = raspisanie;
    }
}
