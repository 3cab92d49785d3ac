/*
 * Pairs the global subscription channel list with its ResponseInfo.
 */
package kz.fentabex.egov.mgov.model;

public class GlobalNotificationChannelsModel {
    public GlobalChannelState[] globalSubscriptionList;
    public ResponseInfo responseInfo;
}
