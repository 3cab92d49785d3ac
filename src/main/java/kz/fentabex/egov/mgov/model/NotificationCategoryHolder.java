/*
 * Pairs one notification category with the array of notification types under it, as Gson reads
 * them from JSON.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationCategoryHolder implements Serializable {
    @SerializedName("category")
    public NotificationCategory category;

    @SerializedName("notificationTypeList")
    public NotificationType[] notificationTypeList;
}
