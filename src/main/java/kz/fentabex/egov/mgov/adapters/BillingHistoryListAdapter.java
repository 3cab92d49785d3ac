/*
 * Shows billing records as rows with title, status, operator, date, price and source, reusing
 * views through a tagged holder. The record list starts empty and can be appended to, replaced or
 * cleared, and getView reads it directly by position.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.model.BillingRecord;

public class BillingHistoryListAdapter extends BaseAdapter {

    private Context mContext;
    private List<BillingRecord> mChildren;
    /**
     * One formatter per adapter, giving the day, abbreviated month name and year in the default
     * locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

    public BillingHistoryListAdapter(Context context) {
        mContext = context;
        mChildren = new ArrayList<BillingRecord>();
    }

    public void appendData(List<BillingRecord> data) {

        mChildren.addAll(data);
    }

    public void setData(List<BillingRecord> data) {

        // Replaces the list by reference, so later appendData and clearData calls change the
        // caller's list. A null list gives a count of 0, but those two calls then throw
        // NullPointerException.
        mChildren = data;
    }

    public void clearData() {

        mChildren.clear();
    }

    @Override
    public int getCount() {
        return (mChildren == null) ? 0 : mChildren.size();
    }

    @Override
    public Object getItem(int i) {

        return mChildren.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_billing_history, viewGroup, false);

            holder = new ViewHolder();
            holder.titleTextView = (TextView) view.findViewById(R.id.title_textview);
            holder.statusTextView = (TextView) view.findViewById(R.id.status_textview);
            holder.operatorTextView = (TextView) view.findViewById(R.id.operator_textview);
            holder.dateTextView = (TextView) view.findViewById(R.id.date_textview);
            holder.priceTextView = (TextView) view.findViewById(R.id.price_textview);
            holder.sourceTextView = (TextView) view.findViewById(R.id.source_textview);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BillingRecord billingRecord = mChildren.get(i);

        // Looks up the lowercased status name as a string resource in the application package so
        // it can be shown localized. getIdentifier returns 0 when no such resource exists, and the
        // raw status name is shown instead.
        int strId = mContext.getResources().getIdentifier(
            billingRecord.statusName.toLowerCase(Locale.getDefault()),
            "string",
            MGovApplication.PACKAGE_NAME
        );
        if (strId > 0) {
            holder.statusTextView.setText(strId);
        } else {
            holder.statusTextView.setText(billingRecord.statusName);
        }
        holder.titleTextView.setText(billingRecord.toString());
        holder.operatorTextView.setText(billingRecord.mno);
        // dateTime is read as epoch milliseconds; cost is shown as a plain integer without
        // grouping or currency.
        holder.dateTextView.setText(dateFormat.format(new Date(billingRecord.dateTime)));
        holder.priceTextView.setText(Integer.toString(billingRecord.cost));
        holder.sourceTextView.setText(billingRecord.serviceDescription.serviceType);

        return view;
    }

    static class ViewHolder {
        TextView titleTextView;
        TextView statusTextView;
        TextView operatorTextView;
        TextView dateTextView;
        TextView priceTextView;
        TextView sourceTextView;

    }
}
