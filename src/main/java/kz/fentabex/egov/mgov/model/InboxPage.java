/*
 * Paged inbox response: counters, page positions and an InboxItem array typed by T.
 */
package kz.fentabex.egov.mgov.model;

public class InboxPage<T> {
    public int currentPage;
    public int offset;
    public int unreadItemCount;
    public int id;
    public int allItemCount;
    public long today;
    public int maxPage;
    public InboxItem<T>[] inboxList;


}
