/*
 * Social status list with a subscription flag and a last-modified time, extending BaseRefreshData.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class SocialStatusesInfo extends BaseRefreshData {

    @SerializedName("id")
    public long id;
    @SerializedName("isSubscriptionExist")
    public boolean isSubscriptionExist;
    @SerializedName("socialStatusList")
    public SocialStatus[] socialStatusList;
    @SerializedName("lastModifiedDate")
    public long lastModifiedDate;

    public String getFormatedLastModifiedDate() {
        // A value of 0 is treated as unset and gives "". Any other value is read as epoch
        // milliseconds into java.sql.Date, a java.util.Date subclass, and formatted as dd-MM-yyyy
        // in the default locale.
        if (lastModifiedDate == 0) return "";
        return (new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())).format(new Date(lastModifiedDate));
    }
}
