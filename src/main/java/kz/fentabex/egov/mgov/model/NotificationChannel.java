/*
 * Describes one delivery channel by its id, multilingual name, channel type string and a
 * responseInfo string.
 */
package kz.fentabex.egov.mgov.model;

public class NotificationChannel {
    public int id;
    public String responseInfo;
    public MultiLanguageText name;
    public String channelType;
}
