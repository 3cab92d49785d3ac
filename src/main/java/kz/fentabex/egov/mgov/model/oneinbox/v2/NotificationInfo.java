/*
 * Response wrapper that pairs a single Notification with ResponseInfo.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class NotificationInfo implements Serializable {

    public Notification notification;

    public ResponseInfo responseInfo;

}
