/*
 * One time slot of a RaspisanieData entry, holding timeTest and mesta as longs.
 */
package kz.fentabex.egov.mgov.model.p2510;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RaspisanieTime implements Serializable {
    private static final long serialVersionUID = -1633566334012202358L;

    /**
     * Both fields are primitives, so a missing key leaves 0 rather than null.
     */
    @SerializedName("timeTest")
    private long timeTest;
    @SerializedName("mesta")
     private long mesta;

    public long getTimeTest() {
        return timeTest;
    }

    public void setTimeTest(long timeTest) {
        this.timeTest = timeTest;
    }

    public long getMesta() {
        return mesta;
    }

    public void setMesta(long mesta) {
        this.mesta = mesta;
    }
}
