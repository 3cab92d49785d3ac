/*
 * Common base for inbox list entries; each subclass supplies its row layout, a view holder, an id
 * string and a type tag.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

public abstract class BaseInboxItem implements Serializable {

	abstract public int getLayoutID();
	abstract public BaseInboxItemHolder getHolder();

	abstract public String getID();
	abstract public String getType();

	public abstract class BaseInboxItemHolder {

	}

}
