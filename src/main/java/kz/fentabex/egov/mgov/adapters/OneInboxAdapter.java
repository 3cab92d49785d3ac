/*
 * Backs a list of inbox categories with four parallel lists (icon resource, title, notification
 * count as text, and a loading flag), all indexed by row position. A row shows a spinner while its
 * count loads. setNewNotifications stores a count, clears the loading flag and refreshes the list,
 * while setIsLoading only toggles the spinner. The title list sets the row count, so the other
 * lists must be at least as long.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;

public class OneInboxAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Integer> mIcons;
    private ArrayList<String> mItemsTitle;
    private ArrayList<String> mNotifications;
    private ArrayList<Boolean> mIsLoading;

    public OneInboxAdapter(Context context, ArrayList<Integer> icons, ArrayList<String> itemsTitle, ArrayList<String> notifications, ArrayList<Boolean> isLoading) {
        this.mContext = context;
        this.mIcons = icons;
        this.mItemsTitle = itemsTitle;
        this.mNotifications = notifications;
        this.mIsLoading = isLoading;
    }

    public ArrayList<Integer> getIcons() {
        return mIcons;
    }

    public void setIcons(ArrayList<Integer> icons) {
        this.mIcons = icons;
    }

    public ArrayList<String> getMainTitles() {
        return mItemsTitle;
    }

    public void setItemsTitles(ArrayList<String> mainTitles) {
        this.mItemsTitle = mainTitles;
    }

    public ArrayList<String> getNewNotifications() {
        return mNotifications;
    }

    /**
     * Stores the count for one row and turns off its spinner in a single refresh; the lists are
     * changed in place, so the position must already exist.
     */
    public void setNewNotifications(int position, String value) {
        this.mNotifications.set(position, value);
        mIsLoading.set(position, false);
        notifyDataSetChanged();
    }

    /**
     * Lets the caller show the spinner for a row again, e.g. before reloading its count.
     */
    public void setIsLoading(int position, boolean isLoading) {
        this.mIsLoading.set(position, isLoading);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // The row count follows the titles list only.
        return mItemsTitle.size();
    }

    @Override
    public String getItem(int position) {
        return mItemsTitle.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type is reported.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.row_one_inbox_list_item, parent, false);

            holder.iconImageView = (ImageView) view.findViewById(R.id.one_inbox_icon_imageview);
            holder.titleTextView = (TextView) view.findViewById(R.id.one_inbox_title_textview);
            holder.newNotificationsTextView = (TextView) view.findViewById(R.id.one_inbox_new_notifications);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBarLoading);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.titleTextView.setText(mItemsTitle.get(position));
        holder.iconImageView.setImageResource(mIcons.get(position));

        // While a row is loading, its count is hidden so no stale value shows beside the spinner.
        if (mIsLoading.get(position)) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.newNotificationsTextView.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.newNotificationsTextView.setVisibility(View.VISIBLE);
            // The stored count must be an integer string; e.g. "150" shows as "99+", while "7"
            // shows as is.
            if (Integer.parseInt(mNotifications.get(position)) > 99) {
                holder.newNotificationsTextView.setText("99+");
            } else {
                holder.newNotificationsTextView.setText(mNotifications.get(position));
            }
        }
        return view;
    }

    private static class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        TextView newNotificationsTextView;
        ProgressBar progressBar;
    }
}
