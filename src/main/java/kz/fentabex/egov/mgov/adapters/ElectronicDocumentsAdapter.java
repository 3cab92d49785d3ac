/*
 * Backs a paged list of stored files. The caller keeps track of the current page and the last page
 * through plain setters. It loads results either by replacing the backing list with set or by
 * appending a page with add, and clear empties the list and resets every counter. Each row shows
 * the file's localised document type, its name, and its save date formatted by DateUtils.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentFile;
import kz.fentabex.egov.mgov.utils.DateUtils;

public class ElectronicDocumentsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<DocumentFile> mItems;

    /**
     * The adapter only stores these paging counters; nothing in it compares or advances them.
     */
    private int mPage;
    private int maxPage;
    private int total;

    public ElectronicDocumentsAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    public void setPage(int i) {
        mPage = i;
    }

    public int getPage() {
        return mPage;
    }

    /**
     * The caller's list is stored by reference, so later add or clear calls change that same list.
     * Neither set nor add calls notifyDataSetChanged.
     */
    public void set(ArrayList<DocumentFile> items) {
        mItems = items;
    }

    public void add(ArrayList<DocumentFile> items) {
        mItems.addAll(items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DocumentFile getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same ID, 0.
        return 0;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        DocumentFile item = getItem(position);

        // Views are looked up only when a row is first inflated, then reused through the tag.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_electronic_storage_file_item, null);
            viewHolder = new ViewHolder();

            viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.file_type);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.file_name);
            viewHolder.sizeTextView = (TextView) convertView.findViewById(R.id.file_size);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.file_date);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.typeTextView.setText(item.getCurrentLanguageDocumentType(mContext));
        viewHolder.nameTextView.setText(item.documentName);
        viewHolder.dateTextView.setText(getDate(item.dateSaving));

        return convertView;
    }

    public ArrayList<DocumentFile> getItems() {
        return mItems;
    }

    /**
     * The date, in milliseconds, is formatted with a day, full month name, comma and year pattern.
     */
    private String getDate(long date) {
        return DateUtils.getFormattedDate(date, "dd MMMM, yyyy");
    }

    /**
     * Empties the current list in place and zeroes the page, max-page and total counters together.
     */
    public void clear() {
        mItems.clear();
        maxPage = 0;
        mPage = 0;
        total = 0;
    }

    class ViewHolder {
        TextView typeTextView;
        TextView nameTextView;
        TextView sizeTextView;
        TextView dateTextView;
    }


}
