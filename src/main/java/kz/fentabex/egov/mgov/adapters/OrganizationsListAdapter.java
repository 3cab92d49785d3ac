/*
 * Renders searched organizations from the data held by BaseListAdapter, one row per item showing
 * its string form and its bin field, with row views recycled through a holder.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.SearchedOrganization;

public class OrganizationsListAdapter extends BaseListAdapter<SearchedOrganization> {

    public OrganizationsListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_organization, parent, false);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.name_textview);
            holder.binTextView = (TextView) convertView.findViewById(R.id.bin_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // mData and mContext come from BaseListAdapter; the name line uses the item's toString().
        holder.nameTextView.setText(mData.get(position).toString());
        holder.binTextView.setText(mData.get(position).bin);


        return convertView;
    }

    /**
     * Caches the two text views so lookups happen only when a row is first inflated.
     */
    static class ViewHolder {
        TextView nameTextView;
        TextView binTextView;
    }
}
