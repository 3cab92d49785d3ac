/*
 * Carries one notification: its ids, event and sent times as longs, start and end positions,
 * versioned content with its data and signature, a multilingual title, and the linked agency and
 * source system.
 */
package kz.fentabex.egov.mgov.model;

public class Notification {

    public int id;
    public String broadcastType;
    public String sourceNotificationId;
    public long eventDate;
    public String startPisition;
    public String endPosition;
    public long sentDate;
    public int addressId;
    public String notificationVersionCode;
    public String content;
    public String data;
    public String digitalSign;
    public MultiLanguageText title;
    public GovAgency govAgency;
    public SourceSystem sourceSystem;

}
