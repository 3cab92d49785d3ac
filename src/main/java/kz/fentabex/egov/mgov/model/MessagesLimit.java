/*
 * Plain holder of a message limit: its id, period, allowed count and sent count.
 */
package kz.fentabex.egov.mgov.model;

public class MessagesLimit {

    public int limitId;
    public String limitPeriod;
    public int limitMessageCount;
    public int sentMessageCount;
}
