/*
 * Gson-mapped reply to a lookup that carries a registration flag and a phone number, and is
 * serializable as a whole.
 */
package kz.fentabex.egov.mgov.model.cmd_search;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CmdSearchResponse implements Serializable {
    public CmdSearchResponse(){}

    @SerializedName("registered")
    public boolean registered;

    @SerializedName("phoneNumber")
    public String phoneNumber;
}
