/*
 * Message limit data: limit id, allowed message count, period as text and the count already sent.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

public class BillingLimitationInfo implements Serializable {

    public int limitId;

    public int limitMessageCount;

    public String limitPeriod;

    public int sentMessageCount;

}
