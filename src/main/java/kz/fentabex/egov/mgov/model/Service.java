/*
 * Catalog service read through Gson keys into private fields. Getters rename them: order becomes
 * getServicePosition and enabled becomes isServiceEnable.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Service implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("order")
    private int order;

    @SerializedName("name")
    private CatalogName name;

    @SerializedName("passport")
    private ServicePassport passport;

    @SerializedName("serverID")
    private String serverID;

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("id")
    private int id;

    public int getServicePosition() {
        return order;
    }

    /**
     * Delegates to CatalogName.getName; name must be non-null.
     */
    public String getServiceName(Context context) {
        return name.getName(context);
    }

    public boolean isServiceEnable() {
        return enabled;
    }

    /**
     * Delegates to ServicePassport.getPassport, which returns en, ru or kk by the app's language
     * resource; passport must be non-null.
     */
    public String getServicePassport(Context context) {
        return passport.getPassport(context);
    }

    public String getServiceServerID() {
        return serverID;
    }

}
