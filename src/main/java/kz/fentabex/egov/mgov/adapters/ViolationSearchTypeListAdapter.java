/*
 * Shows a fixed array of strings as simple rows, using the row_service layout with the text in its
 * grid_name view. Each item's id is its position. The array is kept as given, so a null array
 * makes getCount throw.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;

public class ViolationSearchTypeListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mChildren;

    public ViolationSearchTypeListAdapter(Context context, String[] children) {
        mContext = context;
        mChildren = children;
    }

    @Override
    public int getCount() {
        return mChildren.length;
    }

    @Override
    public String getItem(int position) {
        return mChildren[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_service, parent, false);
        }

        // The lookup runs on every call because no holder is cached, so reused rows are filled the
        // same way as new ones.
        TextView serviceName = convertView.findViewById(R.id.grid_name);
        serviceName.setText(mChildren[position]);

        return convertView;
    }
}
