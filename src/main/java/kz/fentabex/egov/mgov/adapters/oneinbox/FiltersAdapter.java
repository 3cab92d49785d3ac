package kz.fentabex.egov.mgov.adapters.oneinbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Filter;

/**
 * Adapter for OneInbox message filters
 */
public class FiltersAdapter <T extends Filter> extends BaseAdapter
{
	/**
	 * Context in which this adapter is instantiated
	 */
	private Context mContext;
	
	/**
	 * List of filters which are shown for the user to select.
	 */
	private ArrayList<T> mFilters;

	/**
	 * Reference of any previously selected filter
	 */
	private T mCurrentFilter;
	
	/**
	 * Default constructor for {@link FiltersAdapter}
	 * 
	 * @param context in which this class is instantiated
	 * @param filters list of O!Inbox message filters
	 * @param currentFilter current selected filter
	 */
	public FiltersAdapter(Context context, ArrayList<T> filters, T currentFilter) 
	{
		mContext = context;
		// The caller's list is kept by reference. Later changes to it show only after
		// notifyDataSetChanged.
		mFilters = filters;
		mCurrentFilter = currentFilter;
	}
	
	/**
	 * Get views count of this adapter.
	 * 
	 * @return view count
	 */
	@Override
	public int getCount() 
	{
		return mFilters.size();
	}

	/**
	 * Get the filter at the specified position on this adapter
	 * 
	 * @param position of filter
	 * @return the filter at that position
	 */
	@Override
	public T getItem(int position) 
	{
		return mFilters.get(position);
	}

	/**
	 * Set current selected filter
	 * 
	 * @param filter as current selected filter
	 */
	public void setFilter(T filter) 
	{
		// This does not refresh the list. The caller must call notifyDataSetChanged for the tick
		// to move.
		mCurrentFilter = filter;
	}

	/**
	 * Get view for each of the filters.
	 * 
	 * @param position filter on this adapter.
	 * @param convertView from previous filter.
	 * @param parent of this adapter
	 * @return {@link View} for each of the filter
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = null;
		T item = getItem(position);
		
		FilterViewHolder holder;
		
		if (convertView == null) 
		{
			holder = new FilterViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// The row is inflated without a parent, so the layout_width and layout_height of the
			// row root are not applied.
			rowView = inflater.inflate(R.layout.row_oneinbox_filter, null);
			holder.filterName = (TextView) rowView.findViewById(R.id.textViewFilter);
			holder.filterSelected = (ImageView) rowView.findViewById(R.id.imageViewFilterSelected);
			rowView.setTag(holder);
		} 
		else
		{
			rowView = convertView;
			holder = (FilterViewHolder) rowView.getTag();
		}

		// Visibility is set on every path because a recycled row keeps the tick state of the
		// filter it showed before. Selection is matched by code, not identity, so the current
		// filter's code must be non-null. A null current filter shows no tick.
		if (mCurrentFilter != null) 
		{
			if (mCurrentFilter.getCode().equals(item.getCode())) 
			{
				holder.filterSelected.setVisibility(View.VISIBLE);
			} else 
			{
				holder.filterSelected.setVisibility(View.GONE);
			}
		} 
		else 
		{
			holder.filterSelected.setVisibility(View.GONE);
		}
		
		// The row label is the filter's toString.
		holder.filterName.setText(item.toString());
		return rowView;
	}

	/**
	 * Item ids are not used by this adapter.
	 * 
	 * @param position of a filter in this adapter
	 * @return always 0
	 */
	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	private class FilterViewHolder 
	{
		private TextView filterName;
		private ImageView filterSelected;
	}
}
