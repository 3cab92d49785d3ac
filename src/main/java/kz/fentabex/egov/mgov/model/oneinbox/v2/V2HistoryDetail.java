/*
 * Inbox row model for a history entry with an id, a date, a number and multilingual service,
 * source and status texts. Its getters replace absent texts with an empty MultiLanguageText, so
 * binding code can read them without null checks. getDrawableIDByStatus maps the unified status to
 * a colored dot, and getLayoutID with getHolder tells the list which row layout and holder type to
 * use.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import android.widget.ImageView;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.oneinbox.HistoryDetail;

public class V2HistoryDetail extends V2BaseInboxItem {

    public long id;
    public long date;
    private MultiLanguageText serviceName;
    private MultiLanguageText sourceSystem;
    private MultiLanguageText status;
    public String number;
    public HistoryDetail.StatusCode unifiedStatus;

    @Override
    public long getID() {
        return id;
    }

    @Override
    public V2BaseInboxItemHolder getHolder() {
        // Each call builds a new holder. Because it is a non-static inner class, the holder is
        // bound to this item instance.
        return new V2HistoryDetailHodler();
    }

    public MultiLanguageText getServiceName() {
        // When the field is unset, each call returns a new empty object, so changes made to the
        // result are not kept on this item.
        return serviceName == null ? new MultiLanguageText() : serviceName;
    }

    public MultiLanguageText getStatus() {
        return status == null ? new MultiLanguageText() : status;
    }

    public MultiLanguageText getSourceSystem() {
        return sourceSystem == null ? new MultiLanguageText() : sourceSystem;
    }

    public int getDrawableIDByStatus(){
        // A missing status gives the gray dot, the same as any status not handled by the switch
        // below.
        if (unifiedStatus == null) {
            return R.drawable.inbox_gray_dot;
        }
        switch (unifiedStatus) {
            case FINISHED:
                return R.drawable.inbox_green_dot;
            case IN_PROGRESS:
                return R.drawable.inbox_blue_dot;
            case ATTENTION:
                return R.drawable.inbox_orange_dot;
            case PROBLEM:
                return R.drawable.inbox_red_dot;
            default:
                return R.drawable.inbox_gray_dot;
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.row_oneinbox_history_of_appeals;
    }

    /**
     * Fields are named after the row's views and stay null until code outside this class assigns
     * them.
     */
    public class V2HistoryDetailHodler extends V2BaseInboxItemHolder {
        public TextView one_inbox_title_textview;
        public TextView one_inbox_request_text_textview;
        public TextView one_inbox_date_text_textview;
        public TextView one_inbox_source_text_textview;
        public TextView one_inbox_message_textview;
        public ImageView status;
    }


}
