/*
 * Links one notification type, by code and id, to a channel, by type and id, under a subscription
 * type.
 */
package kz.fentabex.egov.mgov.model;

public class NotificationSubscribe {

    public String subscriptionType;
    public String notificationTypeCode;

    public String channelType;
    public String notificationTypeId;
    public String channelId;

}
