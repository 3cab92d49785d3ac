/*
 * Lists the services of one subcategory, one subset at a time: payment, service or help. The
 * constructor starts on the payment subset. `getFilter` returns a filter whose `publishResults`
 * swaps the subset according to the constraint string and redraws. `setServices` copies and sorts
 * each subset ascending by order. `getView` gives a green circle to a service whose id is both
 * implemented in `UrlEnum` and accepted by `ServicePrefixEnum`. Other services get the list circle
 * icon of the group found by `mGroupId` through `ServiceListManager`.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.CatalogSubCategory;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.ServiceListManager.ServiceType;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class ServicesAdapter extends BaseAdapter implements Filterable
{

    private Context mContext;
    private List<CatalogService> mServices;
    private int mGroupId;
    private int mSubGroupId;
    /**
     * This section is the source of every subset the filter switches to. When it is null, the list
     * stays empty.
     */
    private CatalogSubCategory section;
    private ViewHolder viewHolder;

    /**
     * These are the constraint values the filter compares against. Any other constraint,
     * `FILTER_INFORMATION` included, selects help services.
     */
    public final static String FILTER_PAYMENT = "payment";
    public final static String FILTER_SERVICE = "service";
    public final static String FILTER_INFORMATION = "help";

    public ServicesAdapter(Context c, int groupID, int subGroupID, CatalogSubCategory paramSection)
    {
        mContext = c;
        mGroupId = groupID;
        mSubGroupId = subGroupID;
        section = paramSection;
        Constants.logMessage("groupId " + groupID + "; subGroupId " + subGroupID);
        // With no section, `mServices` stays null and `getCount` reports zero rows.
        if (section != null)
        {
            setServices(section.getServicesByType(ServiceType.PAYMENT));
        }
    }

    @Override
    public int getCount()
    {
        if (mServices == null)
            return 0;
        else
            return mServices.size();
    }

    @Override
    public CatalogService getItem(int paramInt)
    {
        return mServices.get(paramInt);

    }

    @Override
    public long getItemId(int paramInt)
    {
        // The position is used as the id, so an id names a row slot rather than a service, and it
        // changes when the subset changes.
        return paramInt;
    }

    @Override
    public boolean isEnabled(int paramInt)
    {
        return super.isEnabled(paramInt);
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {

        View localView = paramView;

        if (paramView == null)
        {
            viewHolder = new ViewHolder();
            localView = LayoutInflater.from(this.mContext).inflate(R.layout.row_service, paramViewGroup, false);
            viewHolder.name = (TextView) localView.findViewById(R.id.grid_name);
            viewHolder.icon = (ImageView) localView.findViewById(R.id.item_image);
            localView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) localView.getTag();
        }
        CatalogService localObject = mServices.get(paramInt);

        
        // Both checks must pass; either one failing keeps the group icon.
        boolean servicePrefixEnabled = UrlEnum.isServiceImplemented(localObject.getId()) && ServicePrefixEnum.isAccepted(localObject.getId());


        // Implemented services with an accepted prefix get the green icon, the others the group's icon
        int greenIcon = ServiceListManager.getInstance(this.mContext).getServiceGroupById(this.mGroupId)
                .getListCircleIcon(this.mContext);

        if (servicePrefixEnabled)
        {
            greenIcon = R.drawable.green_circle;
        }

        int resourceId = greenIcon;

        String serviceName = localObject.getName().toString();
        viewHolder.name.setText(serviceName);
        viewHolder.icon.setImageResource(resourceId);

        localObject.isActive();
        return localView;
    }

    public void setServices(List<? extends CatalogService> items)
    {

        // A null subset leaves the current list in place. So switching to a type for which the
        // section returns null keeps showing the previous subset.
        if (items != null)
        {
            // A copy, so sorting never reorders the section's own list.
            this.mServices = new ArrayList<CatalogService>(items);
            Collections.sort(mServices, new Comparator<CatalogService>()
            {
                @Override
                public int compare(CatalogService item1, CatalogService item2)
                {
                    // Ascending by `getOrder()`. The sort is stable for ties.
                    if (item1.getOrder() > item2.getOrder())
                    {
                        return 1;
                    }
                    else if (item1.getOrder() < item2.getOrder())
                    {
                        return -1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            });
        }

    }

    private static class ViewHolder
    {
        TextView name;
        ImageView icon;
    }

    @Override
    public Filter getFilter()
    {
        Filter filter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // No work is done off the UI thread. The null results are ignored, and the switch
                // happens in `publishResults`, which `Filter` runs on the UI thread.
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Without a section there is nothing to switch to, so the list stays empty.
                if (section == null)
                {
                    return;
                }
                // `String.equals` matches only when the constraint is itself a `String` with the
                // same text. Any other `CharSequence` falls through to help.
                if (constraint.equals(FILTER_PAYMENT))
                {
                    setServices(section.getServicesByType(ServiceType.PAYMENT));
                }
                else if (constraint.equals(FILTER_SERVICE))
                {
                    setServices(section.getServicesByType(ServiceType.SERVICE));
                }
                else
                {
                    setServices(section.getServicesByType(ServiceType.HELP));
                }

                // Redraws the list after the subset has been replaced.
                notifyDataSetChanged();
            }
        };
        return filter;
    }

}
