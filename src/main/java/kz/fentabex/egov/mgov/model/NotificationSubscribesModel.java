/*
 * Response wrapper holding the array of subscriptions and the accompanying response info.
 */
package kz.fentabex.egov.mgov.model;

public class NotificationSubscribesModel {

    public NotificationSubscribe[] subscriptionList;
    public ResponseInfo responseInfo;

}
