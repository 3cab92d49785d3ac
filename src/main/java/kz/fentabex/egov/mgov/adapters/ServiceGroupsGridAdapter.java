/*
 * Feeds a grid with one cell per category, showing its name and icon. Categories are copied from
 * the given list and sorted ascending by order. Disabled categories are drawn at 40% opacity.
 * `removeSectionByID` drops the first category whose id matches and then redraws the grid.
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
import java.util.Collections;
import java.util.Comparator;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.CatalogCategory;

public class ServiceGroupsGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CatalogCategory> mServiceGroups;

    public ServiceGroupsGridAdapter(Context paramContext, ArrayList<CatalogCategory> paramArrayList) {
        this.mContext = paramContext;
        // Copying keeps both the sort and later removals from touching the caller's list.
        this.mServiceGroups = new ArrayList<CatalogCategory>(paramArrayList);
        Collections.sort(mServiceGroups, new Comparator<CatalogCategory>() {
            @Override
            public int compare(CatalogCategory item1, CatalogCategory item2) {
                // Ascending by `getOrder()`. The sort is stable, so equal orders keep the input
                // order.
                if (item1.getOrder() > item2.getOrder()) {
                    return 1;
                } else if (item1.getOrder() < item2.getOrder()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public int getCount() {
        return this.mServiceGroups.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return this.mServiceGroups.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        // The category id serves as the row id.
        return this.mServiceGroups.get(paramInt).getId();
    }

    /**
     * Caches the cell's views in its tag so recycled cells skip `findViewById`.
     */
    static class ViewHolder {
        View container;
        ImageView icon;
        TextView label;
        
        
    }
    
    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        ViewHolder localViewHolder;
        if (paramView == null) {
            paramView = LayoutInflater.from(this.mContext).inflate(R.layout.grid_item_service_group, paramViewGroup, false);
            localViewHolder = new ViewHolder();
            localViewHolder.label = (TextView) paramView.findViewById(R.id.tvLabel);
            localViewHolder.icon = (ImageView) paramView.findViewById(R.id.ivGroupIcon);
            localViewHolder.container = paramView.findViewById(R.id.gridItemContainer);         
            // The container gets a hardware layer once, when the cell is created. The alpha set
            // below is then applied per bind.
            localViewHolder.container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            paramView.setTag(localViewHolder);
        } else {
            localViewHolder = (ViewHolder) paramView.getTag();
        }

        CatalogCategory serviceGroup = this.mServiceGroups.get(paramInt);
        String groupName = serviceGroup.getName().toString();
        localViewHolder.label.setText(groupName);
        int resourceId = serviceGroup.getIcon(this.mContext);
        localViewHolder.icon.setImageResource(resourceId);
        
        // Alpha is set in both branches because a recycled cell keeps its old alpha. Without the
        // `else`, an enabled category could inherit a dimmed cell.
        if(!serviceGroup.isEnabled())
        {
            localViewHolder.container.setAlpha((float) 0.40);
        }
        else
        {
            localViewHolder.container.setAlpha((float) 1.0);
        }
        
        return paramView;
    }
    
    /************************************************************/
	// Main Methods to set and get info
	/************************************************************/
	
    public void removeSectionByID(int id){
    	// The loop stops right after `remove`. Continuing a for-each over a list just modified
    	// would throw `ConcurrentModificationException`. Only the first match is removed.
    	for (CatalogCategory c: mServiceGroups){
    		if (id == c.getId()){
    			mServiceGroups.remove(c);
    			break;
    		}
    	}
        // Called even when no id matched.
        notifyDataSetChanged();
    }

}
