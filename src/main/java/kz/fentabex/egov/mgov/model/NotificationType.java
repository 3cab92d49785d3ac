/*
 * Gson-mapped notification type with its order, flags and available channels. The name and
 * required level are private and read through getters that replace null with a default.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationType implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    private MultiLanguageText name;

    @SerializedName("newType")
    public boolean newType;

    @SerializedName("order")
    public int order;

    @SerializedName("requiredlvl")
    private String requiredlvl;

    @SerializedName("notificationEnabled")
    public boolean notificationEnabled;

    @SerializedName("channels")
    public NotificationChannel[] channels;

    /**
     * Returns a fresh empty MultiLanguageText when the JSON had no name, so callers can read it
     * without a null check. The fresh object is not stored, so each call on a nameless type
     * creates a new one.
     */
    public MultiLanguageText getName() {
        return name == null ? new MultiLanguageText() : name;
    }

    /**
     * A missing required level reads as "-".
     */
    public String getRequiredlvl() {
        return requiredlvl == null ? "-" : requiredlvl;
    }

    public NotificationChannel getSmsChannel() {

        // A linear scan returns the first channel whose type equals "SMS" exactly, case-sensitive,
        // or null if none matches. A null channels array or a channel with a null type throws
        // NullPointerException here.
        for (NotificationChannel channel :
                channels) {
            if (channel.channelType.equals("SMS")) {
                return channel;
            }
        }
        return null;
    }
}
