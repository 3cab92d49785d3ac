/*
 * Body of a ScheduleResponse: the isRaspis flag and a list of RaspisanieData days, each holding
 * its RaspisanieTime slots.
 */
package kz.fentabex.egov.mgov.model.p2510;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Schedule implements Serializable {
    private static final long serialVersionUID = 4559140626622004159L;

    /**
     * Nothing here ties this flag to dateRaspises; the list can be null or filled whatever the
     * flag's value.
     */
    @SerializedName("isRaspis")
    private boolean isRaspis;
    @SerializedName("dateRaspises")
    private List<RaspisanieData> dateRaspises;

    public boolean isRaspis() {
        return isRaspis;
    }

    public void setRaspis(boolean isRaspis) {
        this.isRaspis = isRaspis;
    }

    public List<RaspisanieData> getDateRaspises() {
        return dateRaspises;
    }

    public void setDateRaspises(List<RaspisanieData> dateRaspises) {
        this.dateRaspises = dateRaspises;
    }
}
