/*
 * One inbox entry: its id, type string, read flag and content of type T.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

public class InboxItem<T extends V2BaseInboxItem> implements Serializable {

    public T content;

    public int id;

    public String inboxType;

    public boolean read;

}
