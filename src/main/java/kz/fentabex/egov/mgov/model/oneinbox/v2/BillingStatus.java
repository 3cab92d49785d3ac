/*
 * Status block of a billing response: a numeric code, a code name and a message.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

public class BillingStatus implements Serializable {

    public int code;

    public String codeName;

    public String message;
}
