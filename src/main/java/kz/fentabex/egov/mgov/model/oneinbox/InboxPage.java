/*
 * One page of an inbox: paging counters such as current page, maximum page, offset, and total and
 * unread counts, along with the list of wrapped entries.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>InboxPage class.</p>
 *
 */
public class InboxPage<T extends BaseInboxItem> implements Serializable {

	public int id;
    public long today;
    public int unreadItemCount;
    public int maxPage;
    public int offset;
    public int allItemCount;
    public int currentPage;
    public ArrayList<InboxItem<T>> inboxList;
	
}
