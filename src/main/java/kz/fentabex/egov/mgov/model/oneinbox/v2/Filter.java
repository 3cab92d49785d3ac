/*
 * Abstract base for filter types; each subclass must supply an id and a code as strings.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

public abstract class Filter implements Serializable {

    public abstract String getId();

    public abstract String getCode();

}
