/*
 * Paged inbox response body: counters for total items, unread items, current page, max page and
 * offset, a today timestamp, and the items, whose content type T is bounded by V2BaseInboxItem.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;
import java.util.ArrayList;

public class InboxContainer<T extends V2BaseInboxItem> implements Serializable {

    public int allItemCount;

    public int currentPage;

    public ArrayList<InboxItem<T>> inboxList;

    public int maxPage;

    public int offset;

    public long today;

    public int unreadItemCount;

}
