/*
 * Generic inbox entry; Gson needs the full parameterized type to build content.
 */
package kz.fentabex.egov.mgov.model;

public class InboxItem<T> {
    public boolean archived;
    public boolean read;
    public int id;
    public boolean seen;
    public String inboxType;
    public T content;

}
