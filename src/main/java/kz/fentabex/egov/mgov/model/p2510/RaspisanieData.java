/*
 * One dated entry of a schedule: the dateTest value and the RaspisanieTime slots under it;
 * Schedule holds a list of these.
 */
package kz.fentabex.egov.mgov.model.p2510;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RaspisanieData implements Serializable {
    private static final long serialVersionUID = -4509735463526203539L;
    
    @SerializedName("dateTest")
    private long dateTest;
    /**
     * Returned as is by getTimes, so changes made through the getter alter this object.
     */
    @SerializedName("times")
    private List<RaspisanieTime>  times;

    public void setDateTest(long dateTest) {
        this.dateTest = dateTest;
    }

    public void setTimes(List<RaspisanieTime> times) {
        this.times = times;
    }

    public long getDateTest() {
        return dateTest;
    }

    public List<RaspisanieTime> getTimes() {
        return times;
    }
}
