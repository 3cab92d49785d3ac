/*
 * Gson-mapped response with response info and a flat array of notification types, without the
 * per-category grouping of NotificationCategoryHolder.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationListModel implements Serializable {

    @SerializedName("responseInfo")
    public ResponseInfo responseInfo;

    @SerializedName("notificationTypeList")
    public NotificationType[] notificationTypeList;
}
