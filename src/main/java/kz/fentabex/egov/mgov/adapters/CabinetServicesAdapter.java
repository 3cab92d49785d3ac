/*
 * Lists catalog services under a single header row, using one layout for the header and another
 * for each service. A null placeholder at index 0 stands for the header. Position 0 therefore gets
 * the header type, and every other position gets a service row showing its name and a fixed icon.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.CatalogService;

public class CabinetServicesAdapter extends BaseAdapter {

    /**
     * Ordinals double as view types: 0 for the header and 1 for a service.
     */
    private enum CabinetServicesViewTypesEnum {
        CABINET_SERVICE_TITLE,
        CABINET_SERVICE_BODY
    }

    private Context mContext;
    private ArrayList<CatalogService> mServices;

    public CabinetServicesAdapter(Context context,
                                  ArrayList<CatalogService> services) {
        mContext = context;
        mServices = services;
        // Changes the caller's list and shifts every service down by one. Building a second
        // adapter over the same list inserts another null.
        mServices.add(0, null);
    }

    @Override
    public int getCount() {
        return mServices.size();
    }

    @Override
    public CatalogService getItem(int i) {

        return mServices.get(i);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int i) {

        return 0;
    }

    @Override
    public int getViewTypeCount() {

        return CabinetServicesViewTypesEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return CabinetServicesViewTypesEnum.CABINET_SERVICE_TITLE.ordinal();
        }

        return CabinetServicesViewTypesEnum.CABINET_SERVICE_BODY.ordinal();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        CatalogService cabinetService = mServices.get(position);
        // Header views carry no holder, so the tag is read only for service rows. The separate
        // view types keep a recycled header from being handed to a service position.
        if (convertView == null) {
            if (getItemViewType(position) == CabinetServicesViewTypesEnum.CABINET_SERVICE_BODY.ordinal()) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_service,
                    parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.grid_name);
                viewHolder.itemImageView = (ImageView) convertView.findViewById(R.id.item_image);

                convertView.setTag(viewHolder);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_service_header,
                    parent, false);
            }
        } else {
            if (getItemViewType(position) == CabinetServicesViewTypesEnum.CABINET_SERVICE_BODY.ordinal()) {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }
        // Skips the null header entry, whose layout needs no data.
        if (cabinetService != null) {
            if (getItemViewType(position) == CabinetServicesViewTypesEnum.CABINET_SERVICE_BODY.ordinal()) {
                viewHolder.nameTextView.setText(cabinetService.getName().toString());
                viewHolder.itemImageView
                        .setImageResource(R.drawable.green_circle);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameTextView;
        ImageView itemImageView;
    }
}
