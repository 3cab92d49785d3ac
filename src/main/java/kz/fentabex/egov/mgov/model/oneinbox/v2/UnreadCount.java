/*
 * Holds the inbox unread total with its response info and formats that total as a short display
 * string.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class UnreadCount implements Serializable {

    public int inboxUnreadCount;

    public ResponseInfo responseInfo;

    public String getUnreadCount() {
        // Counts are capped for display. 100 or more gives "+99", while 99 gives "99" and 0 gives
        // "0".
        if (inboxUnreadCount > 99) {
            return "+99";
        } else {
            return Integer.toString(inboxUnreadCount);
        }
    }
}
