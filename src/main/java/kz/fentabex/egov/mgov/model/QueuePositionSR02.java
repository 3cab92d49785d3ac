/*
 * Gson model pairing a request number with the kindergarten queue positions found for it.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueuePositionSR02 implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("requestNumber")
    public String requestNumber;

    @SerializedName("positionList")
    public PositionList[] positionList;

}
