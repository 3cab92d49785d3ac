/*
 * Serializable holder of a request number and its Transaction, read from JSON keys of the same
 * names. Only requestNumber has accessors.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("requestNumber")
    public String requestNumber;

    @SerializedName("transaction")
    public Transaction transaction;

    public String getRequestNumber() {
        return requestNumber;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

}
