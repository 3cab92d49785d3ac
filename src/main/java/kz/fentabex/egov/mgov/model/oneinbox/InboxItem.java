/*
 * Wraps one inbox entry of type T with its id, read, seen and archived flags, and the inbox type.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

/**
 * <p>InboxItem class.</p>
 *
 */
public class InboxItem<T extends BaseInboxItem> implements Serializable {

	public int id;
    public T content;
    public boolean read;
    public boolean seen;
    public boolean archived;
    public String inboxType;
	
}
