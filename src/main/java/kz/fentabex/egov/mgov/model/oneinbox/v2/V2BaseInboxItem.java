/*
 * Abstract base for inbox list rows. Each row supplies its layout resource, a long id and a new
 * holder of its own inner type.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

public abstract class V2BaseInboxItem implements Serializable {

    public abstract class V2BaseInboxItemHolder {

    }

    public abstract int getLayoutID();

    public abstract long getID();

    public abstract V2BaseInboxItemHolder getHolder();
}
