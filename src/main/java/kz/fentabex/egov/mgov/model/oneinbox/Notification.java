/*
 * Represents an alert in the notifications inbox: localized title, content, data, broadcast and
 * version details, signature, source ids, positions, issuing agency, source system and times. For
 * the list it supplies the alert row layout, a new empty holder on each call, the id as decimal
 * text and the fixed type tag "notifications".
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.GovAgency;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.SourceSystem;

public class Notification extends BaseInboxItem {
	
	public MultiLanguageText title;
	public String content;
	public String data;
	public int id;
	public long addressId;
	public String broadcastType;
	public String notificationVersionCode;
	public String digitalSign;
	public long eventDate;
	public String sourceNotificationId;
	public String startPisition;
	public String endPosition;
	
	public GovAgency govAgency;
	public SourceSystem sourceSystem;
	public long sentDate;
	
	@Override
	public int getLayoutID() {
		return R.layout.row_oneinbox_alert;
	}

	@Override
	public BaseInboxItemHolder getHolder() {
		// Each call builds a fresh holder; the caller fills its views.
		return new NotificationHodler();
	}

	public class NotificationHodler extends BaseInboxItemHolder {
		public TextView one_inbox_status_label_textview;
		public TextView one_inbox_request_text_textview;
        public TextView one_inbox_date_text_textview;
        public TextView one_inbox_message_textview;
        public TextView one_inbox_source_text_textview;
	}

	@Override
	public String getID() {
		// For example, id 7 becomes "7".
		return Integer.toString(id);
	}

	@Override
	public String getType() {
		return "notifications";
	}
	
}
