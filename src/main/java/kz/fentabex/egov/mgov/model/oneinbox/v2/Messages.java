/*
 * Outer response wrapper that pairs a typed InboxContainer with the response's ResponseInfo.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class Messages<T extends V2BaseInboxItem> implements Serializable {

    public InboxContainer<T> inboxContainer;

    public ResponseInfo responseInfo;

}
