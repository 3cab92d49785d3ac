package kz.fentabex.egov.mgov.adapters.oneinbox;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.oneinbox.v2.InboxItem;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Messages;
import kz.fentabex.egov.mgov.model.oneinbox.v2.V2BaseInboxItem;
import kz.fentabex.egov.mgov.model.oneinbox.v2.V2HistoryDetail;
import kz.fentabex.egov.mgov.model.oneinbox.v2.V2Notification;
import kz.fentabex.egov.mgov.model.oneinbox.v2.V2PaymentHistory;

/**
 * One list for three kinds of inbox item. The row layout and holder come from the item content,
 * and getLayoutID selects which build and fill helpers run.
 */
public class OneInboxListItemsAdapter<T extends V2BaseInboxItem> extends BaseAdapter {
	/**
	 * Page size used for paging requests.
	 */
	public static final int ITEMS_PER_PAGE = 20;
	private Context mContext;
	private Messages<T> mItems;

	public OneInboxListItemsAdapter(Context context, Messages<T> items) {
		mContext = context;
		mItems = items;
	}
	
	@Override
	public int getCount() {		
		// A missing container or list counts as empty.
		if(mItems.inboxContainer == null){
			return 0;
		}
		if(mItems.inboxContainer.inboxList == null){
			return 0;			
		}
		return mItems.inboxContainer.inboxList.size();
	}

	@Override
	public InboxItem<T> getItem(int position) {
		return mItems.inboxContainer.inboxList.get(position);
	}
	
	public void addItems(Messages<T> messages){		
		// Appends in place. The current and incoming containers and their lists must be non-null.
		// currentPage and allItemCount are not changed here.
		mItems.inboxContainer.inboxList.addAll(messages.inboxContainer.inboxList);
		notifyDataSetChanged();
	}
	
	public void setItems(Messages<T> items){
		// Replaces the whole set, including the page number and total count that the getters below
		// read.
		mItems = items;
		
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		final InboxItem<T> inboxItem = getItem(position);

        V2BaseInboxItem.V2BaseInboxItemHolder viewHolder;
		// reuse views
		if (convertView == null) {
            // The holder comes from the item's content, so its type matches the inflated layout.
            // The Build helpers find the views once per inflated row.
            viewHolder = inboxItem.content.getHolder();
            rowView = LayoutInflater.from(mContext).inflate(inboxItem.content.getLayoutID(), null);

            // A layout id other than these three leaves the holder's views unset and the row
            // unfilled.
            if(inboxItem.content.getLayoutID() == R.layout.row_oneinbox_history_of_appeals){
                BuildHistoryOfAppealsRow((V2HistoryDetail.V2HistoryDetailHodler)viewHolder, rowView );
            }
            else if(inboxItem.content.getLayoutID() == R.layout.row_oneinbox_alert){
                BuildAlertRow((V2Notification.V2NotificationHodler)viewHolder, rowView );
            }else  if(inboxItem.content.getLayoutID() == R.layout.row_oneinbox_payment_history){
                BuildPaymentHistoryRow((V2PaymentHistory.V2PaymentNotificationHodler)viewHolder, rowView );
            }

            rowView.setTag(viewHolder);
		} else {
			viewHolder = (V2BaseInboxItem.V2BaseInboxItemHolder)convertView.getTag();
            rowView = convertView;
		}
        // Rows are filled on every call, for new and recycled rows alike.
        if(inboxItem.content.getLayoutID() == R.layout.row_oneinbox_history_of_appeals){
            GetHistoryOfAppealsRow((V2HistoryDetail.V2HistoryDetailHodler)viewHolder, (InboxItem<V2HistoryDetail>)inboxItem );
        }
        else if(inboxItem.content.getLayoutID() == R.layout.row_oneinbox_alert){
            GetAlert((V2Notification.V2NotificationHodler)viewHolder, (InboxItem<V2Notification>)inboxItem );
        }else  if(inboxItem.content.getLayoutID() == R.layout.row_oneinbox_payment_history){
            GetPaymentHistory((V2PaymentHistory.V2PaymentNotificationHodler)viewHolder, (InboxItem<V2PaymentHistory>)inboxItem );
        }
		return rowView;
	}

    private void BuildHistoryOfAppealsRow(V2HistoryDetail.V2HistoryDetailHodler hodler, View rowView){
        hodler.status = (ImageView) rowView.findViewById(R.id.one_inbox_icon_imageview);
        hodler.one_inbox_date_text_textview = (TextView) rowView.findViewById(R.id.one_inbox_date_text_textview);
        hodler.one_inbox_message_textview = (TextView) rowView.findViewById(R.id.one_inbox_message_textview);
        hodler.one_inbox_request_text_textview = (TextView) rowView.findViewById(R.id.one_inbox_request_text_textview);
        hodler.one_inbox_source_text_textview = (TextView) rowView.findViewById(R.id.one_inbox_source_text_textview);
        hodler.one_inbox_title_textview = (TextView) rowView.findViewById(R.id.one_inbox_title_textview);
    }
    private void GetHistoryOfAppealsRow(V2HistoryDetail.V2HistoryDetailHodler hodler, InboxItem<V2HistoryDetail> historyDetailInboxItem){
        // Typeface and color are set in both branches so a recycled row does not keep the read
        // state of its previous item.
        if (historyDetailInboxItem.read) {
            hodler.one_inbox_message_textview.setTypeface(null, Typeface.NORMAL);
            hodler.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(R.color.text_color_light_gray));
        }else {
            hodler.one_inbox_message_textview.setTypeface(null, Typeface.BOLD);
            hodler.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        hodler.status.setImageResource(historyDetailInboxItem.content.getDrawableIDByStatus());
        hodler.one_inbox_date_text_textview.setText(getDate( historyDetailInboxItem.content.date));
        hodler.one_inbox_message_textview.setText(historyDetailInboxItem.content.getServiceName().getCurrentLanguageName(mContext));
        hodler.one_inbox_request_text_textview.setText(historyDetailInboxItem.content.number);
        hodler.one_inbox_source_text_textview.setText(historyDetailInboxItem.content.getSourceSystem().getCurrentLanguageName(mContext));
        // A source name of "--" hides the source line.
        if(hodler.one_inbox_source_text_textview.getText().equals("--")){
            hodler.one_inbox_source_text_textview.setVisibility(View.GONE);
        }
        hodler.one_inbox_title_textview.setText(historyDetailInboxItem.content.getStatus().getCurrentLanguageName(mContext));
    }

    private void BuildAlertRow(V2Notification.V2NotificationHodler hodler, View rowView){
        hodler.one_inbox_request_text_textview = (TextView) rowView.findViewById(R.id.one_inbox_request_text_textview);
        hodler.one_inbox_status_label_textview = (TextView) rowView.findViewById(R.id.one_inbox_status_label_textview);
        hodler.one_inbox_message_textview = (TextView) rowView.findViewById(R.id.one_inbox_message_textview);
        hodler.one_inbox_source_text_textview = (TextView) rowView.findViewById(R.id.one_inbox_source_text_textview);
        hodler.one_inbox_date_text_textview = (TextView) rowView.findViewById(R.id.one_inbox_date_text_textview);
    }
    private void GetAlert(V2Notification.V2NotificationHodler hodler, InboxItem<V2Notification> notificationInboxItem ){
        if (notificationInboxItem.read) {
            hodler.one_inbox_message_textview.setTypeface(null, Typeface.NORMAL);
            hodler.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(
                    R.color.text_color_light_gray));
        } else {
            hodler.one_inbox_message_textview.setTypeface(null, Typeface.BOLD);
            hodler.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(
                    R.color.black));
        }
        // The id is converted to text so setText gets a string, not a resource id.
        hodler.one_inbox_request_text_textview.setText(Long.toString(notificationInboxItem.content.addressId));
        hodler.one_inbox_status_label_textview.setText(notificationInboxItem.content.getTitle().getCurrentLanguageName(mContext));
        hodler.one_inbox_message_textview.setText(notificationInboxItem.content.getContent().getCurrentLanguageName(mContext));
        hodler.one_inbox_source_text_textview.setText(notificationInboxItem.content.getGovAgency().getMiniName().getCurrentLanguageName(mContext));
        hodler.one_inbox_date_text_textview.setText(getDate(notificationInboxItem.content.eventDate));
    }

    private void BuildPaymentHistoryRow(V2PaymentHistory.V2PaymentNotificationHodler hodler, View rowView){
        hodler.one_inbox_date_text_textview = (TextView) rowView.findViewById(R.id.one_inbox_date_text_textview);
        hodler. one_inbox_icon_imageview = (ImageView) rowView.findViewById(R.id.one_inbox_icon_imageview);
        hodler.one_inbox_message_textview = (TextView) rowView.findViewById(R.id.one_inbox_message_textview);
        hodler.one_inbox_request_text_textview = (TextView) rowView.findViewById(R.id.one_inbox_request_text_textview);
        hodler. one_inbox_source_text_textview = (TextView) rowView.findViewById(R.id.one_inbox_source_text_textview);
        hodler.one_inbox_title_textview = (TextView) rowView.findViewById(R.id.one_inbox_title_textview);
    }
    private void GetPaymentHistory(V2PaymentHistory.V2PaymentNotificationHodler hodler, InboxItem<V2PaymentHistory> historyInboxItem ){
        if (historyInboxItem.read) {
            hodler.one_inbox_message_textview.setTypeface(null, Typeface.NORMAL);
            hodler.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(
                    R.color.text_color_light_gray));
        } else {
            hodler.one_inbox_message_textview.setTypeface(null, Typeface.BOLD);
            hodler.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(
                    R.color.black));
        }
        hodler. one_inbox_icon_imageview.setImageResource(historyInboxItem.content.getDrawableIDByUnifiedStatus());
        hodler.one_inbox_date_text_textview.setText(getDate( historyInboxItem.content.date));
        hodler.one_inbox_message_textview.setText(historyInboxItem.content.getServiceName().getCurrentLanguageName(mContext));
        hodler.one_inbox_request_text_textview.setText(historyInboxItem.content.getOrderNumber());
        hodler. one_inbox_source_text_textview.setText(historyInboxItem.content.getPaymentSystemName().getCurrentLanguageName(mContext));
        hodler.one_inbox_title_textview.setText(historyInboxItem.content.getStatus().getCurrentLanguageName(mContext));
    }

    /**
     * time is milliseconds since the epoch, shown as day-month-year with two-digit day and month
     * in the default locale. A new formatter is made on each call.
     */
    private String getDate(long time){
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(time)).toString();
    }

    /**
     * The page and total are read from and written to the current container, so setItems replaces
     * them.
     */
    public int getCurrentPage(){
	    return mItems.inboxContainer.currentPage;
    }
    public int getTotalCount(){
        return mItems.inboxContainer.allItemCount;
    }
    public void setCurrentPage(int val){
        mItems.inboxContainer.currentPage = val;
    }

    /**
     * Mark list item read, param isRead = true (mean already read)
     * @param  item
     *              InboxItem
     * @param  isRead
     *              if true marked read, if false marked unread; the adapter is notified to refresh the list
     */
    public void markAsRead(InboxItem<?> item, Boolean isRead){
        // The item must be in the list. indexOf matches by equals, and for a missing item returns
        // -1, which makes get throw.
        mItems.inboxContainer.inboxList.get(mItems.inboxContainer.inboxList.indexOf(item)).read = isRead;
        notifyDataSetChanged();
    }

    /**
     * Mark list item read, param isRead = true (mean already read)
     * @param  position
     *              list item position
     * @param  read
     *              if true marked read, if false marked unread; the adapter is notified to refresh the list
     */
    public void markAsRead(int position, boolean read) {
        // The position must be below getCount.
        mItems.inboxContainer.inboxList.get(position).read = read;
        notifyDataSetChanged();
    }

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int getItemsPerPage() {
		return ITEMS_PER_PAGE;
	}
}
