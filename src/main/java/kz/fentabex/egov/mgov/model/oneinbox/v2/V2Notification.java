/*
 * Inbox row model for a notification with an event date, multilingual title and content, a
 * required level, an agency and a type id. Its getters return a placeholder when a value is
 * absent: an empty object for texts and the agency, or "--" for the level. The layout id and
 * holder type tell the list how to draw the row.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.GovAgency;
import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class V2Notification extends V2BaseInboxItem {

    public long addressId;
    public long eventDate;
    private MultiLanguageText title;
    private MultiLanguageText content;
    private String requiredLvl;
    private GovAgency govAgency;
    public long notificationTypeId;

    @Override
    public long getID() {
        return addressId;
    }

    public MultiLanguageText getTitle() {
        return title == null ? new MultiLanguageText() : title;
    }

    public MultiLanguageText getContent() {
        return content == null ? new MultiLanguageText() : content;
    }

    public String getRequiredLevel() {
        // An absent level is shown as "--" rather than null or an empty string.
        return requiredLvl == null ? "--" : requiredLvl;
    }

    public GovAgency getGovAgency() {
        // A missing agency yields a new empty GovAgency on each call, and that object is never
        // stored back.
        return govAgency == null ? new GovAgency() : govAgency;
    }

    @Override
    public V2BaseInboxItemHolder getHolder() {
        return new V2NotificationHodler();
    }

    @Override
    public int getLayoutID() {
        return R.layout.row_oneinbox_alert;
    }

    /**
     * Holds the notification row's text views. The fields start null.
     */
    public class V2NotificationHodler extends V2BaseInboxItemHolder {
        public TextView one_inbox_status_label_textview;
        public TextView one_inbox_request_text_textview;
        public TextView one_inbox_date_text_textview;
        public TextView one_inbox_source_text_textview;
        public TextView one_inbox_message_textview;
    }
}
