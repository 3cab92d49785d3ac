/*
 * Server version entry with an id. toString returns the version text alone, which is null when the
 * key was absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerVersionDictionary implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("version")
    public String version;
    @SerializedName("id")
    public long id;

    @Override
    public String toString()
    {
        return this.version;
    }

}
