/*
 * Holds one channel id, which reads 0 when absent from JSON.
 */
package kz.fentabex.egov.mgov.model;

public class GlobalChannelState {
    public int channelId;
}
