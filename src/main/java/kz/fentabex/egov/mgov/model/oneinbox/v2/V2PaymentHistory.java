/*
 * Inbox row model for a payment history entry with an id, a date, an order number and multilingual
 * status, payment-system and service texts. Absent texts are replaced by an empty
 * MultiLanguageText and an absent order number by "--", so binding code needs no null checks.
 * getDrawableIDByUnifiedStatus uses the same mapping from unified status to a colored dot as the
 * history rows, and getLayoutID with getHolder picks the payment row layout.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import android.widget.ImageView;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.oneinbox.HistoryDetail;

public class V2PaymentHistory extends V2BaseInboxItem {

    public long id;
    public long date;
    private MultiLanguageText status;
    private MultiLanguageText paymentSystemName;
    private MultiLanguageText serviceName;
    private String orderNumber;
    public HistoryDetail.StatusCode unifiedStatus;


    @Override
    public long getID() {
        return id;
    }

    /**
     * FINISHED maps to green, IN_PROGRESS to blue, ATTENTION to orange and PROBLEM to red. A null
     * status or any other value maps to gray.
     */
    public int getDrawableIDByUnifiedStatus(){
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

    public MultiLanguageText getPaymentSystemName() {
        // Returns a new empty object when the field is unset, so edits to it do not stick.
        return paymentSystemName == null ? new MultiLanguageText() : paymentSystemName;
    }

    public MultiLanguageText getServiceName() {
        return serviceName == null ? new MultiLanguageText() : serviceName;
    }

    public MultiLanguageText getStatus() {
        return status == null ? new MultiLanguageText() : status;
    }

    public String getOrderNumber() {
        // A missing order number is displayed as "--".
        return orderNumber == null ? "--" : orderNumber;
    }

    @Override
    public V2BaseInboxItemHolder getHolder() {
        return new V2PaymentNotificationHodler();
    }

    @Override
    public int getLayoutID() {
        return R.layout.row_oneinbox_payment_history;
    }

    /**
     * Holds an icon view and five text views for the payment row. All fields start null.
     */
    public class V2PaymentNotificationHodler extends V2BaseInboxItemHolder {
        public ImageView one_inbox_icon_imageview;
        public TextView one_inbox_title_textview;
        public TextView one_inbox_request_text_textview;
        public TextView one_inbox_date_text_textview;
        public TextView one_inbox_source_text_textview;
        public TextView one_inbox_message_textview;
    }
}
