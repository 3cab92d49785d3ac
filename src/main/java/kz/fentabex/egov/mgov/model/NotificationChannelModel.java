/*
 * Response wrapper pairing the array of notification channels with its response info.
 */
package kz.fentabex.egov.mgov.model;

public class NotificationChannelModel {
    public NotificationChannel[] channelList;
    public ResponseInfo responseInfo;
}
