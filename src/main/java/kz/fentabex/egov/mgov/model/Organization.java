package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Legal entity from gbdul/organizations/{bin}. When nothing is found, bin is null and
 * description (or status.description) carries the server's message.
 */
public class Organization implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("bin")
    public String bin;
    @SerializedName("fullName")
    public String fullName;
    @SerializedName("address")
    public String address;
    @SerializedName("description")
    public MultiLanguageText description;
    @SerializedName("status")
    public Status status;

    public String getFullName() {
        return fullName;
    }

    public static class Status implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("description")
        public MultiLanguageText description;
    }
}
