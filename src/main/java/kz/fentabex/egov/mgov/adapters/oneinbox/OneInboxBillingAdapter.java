/*
 * Backs a list of billing records that loads in pages. setBillingData replaces the whole set and
 * restarts paging at page 1. addBillingData appends a later page and advances the page counter.
 * hasMore tells the caller whether another page is worth requesting, and getCurrentPage gives the
 * number of pages loaded so far.
 */
package kz.fentabex.egov.mgov.adapters.oneinbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.oneinbox.v2.BillingInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.BillingRecord;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

/**
 * This represents the adapter of O!Billing
 */
public class OneInboxBillingAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The billing set being shown. getCount treats a missing history or record list as an empty
	 * list.
	 */
	private BillingInfo mItems;
    /**
     * Number of pages loaded so far. It starts at 1 and grows by one for each non-empty page
     * appended.
     */
    private int mCurrentPage;
    /**
     * Cleared when an appended page arrives empty, so hasMore stops reporting further pages.
     */
    private boolean mHasMore;
	
	public OneInboxBillingAdapter(Context context, BillingInfo items) {		
		mContext = context;
		mItems = items;		
        mCurrentPage = 1;
        mHasMore = true;
	}

	@Override
	public int getCount() {
		if(mItems.billingHistory == null || mItems.billingHistory.recordList == null)
			return 0;

		return mItems.billingHistory.recordList.size();
	}

	@Override
	public BillingRecord getItem(int position) {
		return mItems.billingHistory.recordList.get(position);
	}
	
	public void setBillingData(BillingInfo billingSet){
        // reset to the beginning
        mHasMore = true;
        mCurrentPage = 1;

		mItems = billingSet;	    
	    notifyDataSetChanged();
	}
	
	public void addBillingData(BillingInfo billingSet){	    
	    // An empty page marks the end of the data. The list is left unchanged and no refresh is
	    // triggered.
	    if(billingSet.billingHistory.recordList.size() == 0){
            mHasMore = false;
	    } else {
            mCurrentPage++;
            mHasMore = true;

	        // Appends in place to the current record list, so the current set must already hold a
	        // non-null history and record list.
	        mItems.billingHistory.recordList.addAll(billingSet.billingHistory.recordList);
    	    notifyDataSetChanged();
	    }
	}
	
	/**
	 * Requires both the flag and at least 20 loaded records. For example, a first page of 12
	 * records yields false, while 20 yields true until an empty page clears the flag.
	 */
	public boolean hasMore(){
		// check on items pulled so far
        // if it is less then the page size, then there is nothing more to pull
        return mHasMore && mItems.billingHistory != null && mItems.billingHistory.recordList != null
                && mItems.billingHistory.recordList.size() >= 20;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		final BillingRecord rec = getItem(position);

        OneInboxBillingItemHolder holder;
		if (convertView == null) {			
			rowView = LayoutInflater.from(mContext).inflate(R.layout.row_billing_item, null);
            holder = new OneInboxBillingItemHolder();
            holder.iconImageView = (ImageView) rowView.findViewById(R.id.one_inbox_icon_imageview);
            holder.titleTextView =  (TextView) rowView.findViewById(R.id.one_inbox_title_textview);
            holder.requestTextView =  (TextView) rowView.findViewById(R.id.one_inbox_request_text_textview);
            holder.statusLabelTextView =  (TextView) rowView.findViewById(R.id.one_inbox_status_label_textview);
            holder.messageTextView =  (TextView) rowView.findViewById(R.id.one_inbox_message_textview);
            holder.dateTextView =  (TextView) rowView.findViewById(R.id.one_inbox_date_text_textview);

            rowView.setTag(holder);

		} else {
			rowView = convertView;
            holder = (OneInboxBillingItemHolder)rowView.getTag();
		}

        BillingRecord item = rec;

        holder.titleTextView.setText(item.getStatusAsString(mContext));
        // Concatenating with an empty string turns the numeric cost into text for setText.
        holder.requestTextView.setText(item.cost+"");
        holder.statusLabelTextView.setText(item.mno);
        holder.messageTextView.setText(item.serviceDescription.serviceName.getCurrentLanguageName(mContext));
        holder.dateTextView.setText(GlobalUtils.GetDateAsString(item.dateTime));

		return rowView;
	}

	class OneInboxBillingItemHolder{
		 ImageView iconImageView;
		 TextView titleTextView;
		 TextView requestTextView;
		 TextView statusLabelTextView;
		 TextView messageTextView;
		 TextView dateTextView;
	}

    public int getCurrentPage(){
        return mCurrentPage;
    }

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
