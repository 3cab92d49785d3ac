/*
 * One inbox filter category with localized names, an unread count and a style class name.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

/**
 * <p>Filter class.</p>
 *
 */
public class Filter implements Serializable {

	public long id;
    public String code;
    public MultiLanguageText name;
    public MultiLanguageText miniName;
    public MultiLanguageText shortName;
    public int unreadCount;
    public String cssClass;

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Shows the filter by its full name, so name must be non-null when this is called.
        return name.toString();
    }
	
}
