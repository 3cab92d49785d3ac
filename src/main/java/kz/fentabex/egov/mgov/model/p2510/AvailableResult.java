/*
 * Gson-bound body of an availability reply: a flag, a code string and a time value under the keys
 * razreshTest, codeOtv and timeTest.
 */
package kz.fentabex.egov.mgov.model.p2510;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AvailableResult implements Serializable {
    private static final long serialVersionUID = 24846077534956647L;
    
    /**
     * Primitive, so an absent key leaves false rather than null.
     */
    @SerializedName("razreshTest")    
    private boolean razreshTest;
    @SerializedName("codeOtv")
    private String codeOtv;
    /**
     * A long whose unit is not stated here; an absent key leaves 0.
     */
    @SerializedName("timeTest")
    private long timeTest;

    public boolean isRazreshTest() {
        return razreshTest;
    }

    public void setRazreshTest(boolean razreshTest) {
        this.razreshTest = razreshTest;
    }

    public String getCodeOtv() {
        return codeOtv;
    }

    public void setCodeOtv(String codeOtv) {
        this.codeOtv = codeOtv;
    }

    public long getTimeTest() {
        return timeTest;
    }

    public void setTimeTest(long timeTest) {
        this.timeTest = timeTest;
    }
}
