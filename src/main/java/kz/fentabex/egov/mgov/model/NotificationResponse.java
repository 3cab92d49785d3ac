/*
 * Response wrapper carrying a single notification type together with its response info.
 */
package kz.fentabex.egov.mgov.model;

public class NotificationResponse {

    public NotificationType notificationType;
    public ResponseInfo responseInfo;

}
