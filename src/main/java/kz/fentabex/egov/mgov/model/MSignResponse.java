/*
 * Serializable response carrying only the request number from the requestNumber JSON key, exposed
 * read-only through its getter.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MSignResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("requestNumber")
    private String requestNumber;

    /**
     * @return The requestNumber
     */
    public String getRequestNumber() {
        return requestNumber;
    }

}
