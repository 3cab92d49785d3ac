/*
 * Shows one row per subcategory of a single category, in ascending `getOrder()` order. The
 * constructor copies and sorts the category's sections once, and the adapter methods read from
 * that sorted copy. `getView` reuses a row's cached holder when it can and fills in the
 * subcategory name. Every row gets the same icon, the category's list circle icon. A category
 * without sections gives an empty list.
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
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.CatalogCategory;
import kz.fentabex.egov.mgov.model.CatalogSubCategory;

public class ServiceGroupSectionsAdapter extends BaseAdapter {

	private Context  mContext;
	private CatalogCategory mGroup;
    private List<CatalogSubCategory> mSections;
    /**
     * Holds the holder of whichever row `getView` bound last; it is overwritten on every call.
     */
    private ViewHolder viewHolder;

	
	public ServiceGroupSectionsAdapter ( Context c, CatalogCategory group){
		mContext = c;
        mGroup = group;
        if (mGroup.getSections() != null){
            // The copy means sorting never reorders the category's own collection.
            mSections = new ArrayList<CatalogSubCategory>(mGroup.getSections());
            Collections.sort(mSections, new Comparator<CatalogSubCategory>() {
                @Override
                public int compare(CatalogSubCategory item1, CatalogSubCategory item2) {
                    // Ascending by order, and `Collections.sort` is stable, so ties keep their
                    // given order. For example, orders 3, 1, 2 become 1, 2, 3.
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
	}


	@Override
	public int getCount() {
		// `mSections` stays null when the category returned no sections.
		if (mSections == null ) return 0;
        return mSections.size();
	}


	@Override
	public Object getItem(int position) {
		return mSections.get(position);
	}


	@Override
	public long getItemId(int position) {
		return mSections.get(position).getId();
	}

    /************************************************************/
    //Main methods to get information
    /************************************************************/

    public List<CatalogSubCategory> getServices(){
        // Returns the adapter's own sorted list, so changes made through it change the rows shown.
        return mSections;
    }



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated once and its child views are looked up once and cached in the tag.
        // A recycled row reuses the cached views.
        if (view == null){
            viewHolder = new ViewHolder();
            view  = LayoutInflater.from(mContext).inflate(R.layout.row_service_section, parent, false);

            viewHolder.icon = (ImageView)view.findViewById(R.id.item_image);
            viewHolder.name = (TextView)view.findViewById(R.id.grid_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        CatalogSubCategory item = mSections.get(position);
        String name = item.getName().toString();
        viewHolder.name.setText(name);
        // The icon comes from the parent category, not from the subcategory, so all rows look
        // alike.
        viewHolder.icon.setImageResource(mGroup.getListCircleIcon(mContext));
        item.isEnabled();

        return view;
	}

    private static class ViewHolder{
        TextView name;
        ImageView icon;
    }
	
}
