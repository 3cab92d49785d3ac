/*
 * Gson fills the single int status, which stays 0 when the key is absent.
 */
package kz.fentabex.egov.mgov.model.gcvp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of gcvp/social-pay-status/{iin}.
 */
public class SocialPayStatusResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
