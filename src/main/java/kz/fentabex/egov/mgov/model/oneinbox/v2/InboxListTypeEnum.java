/*
 * Names the three inbox lists: request history, notifications and payment history.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

public enum InboxListTypeEnum {
    REQUEST_HISTORY,
    NOTIFICATION,
    PAYMENT_HISTORY,
}
