/*
 * Builds one scrolling list from three sources: rows from a NewBornInformationAdapter first, then
 * this adapter's own children section, then rows from a CabinetServicesAdapter. The children
 * section is the ChildrenPrimaryInfo list with a null placeholder at index 0 for the title row
 * and, when no children remain, a second null placeholder for the not-found message row. getCount,
 * getItemViewType and getView split each position by the new-born count and the children list
 * size, and hand outer positions to the wrapped adapters. A child row's close button asks the
 * server, through AccountData, to delete that child; on success it is removed locally and the list
 * refreshes.
 */
package kz.fentabex.egov.mgov.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.KindergardenQueueFragment;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.ChildrenPrimaryInfo;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServerInfoUtils;

public class ChildrenInformationAdapter extends BaseAdapter implements View.OnClickListener{
	
	/**
	 * Holds the caller's own list, so the placeholders added here and the removals in onClick also
	 * change the caller's list; index 0 is the title placeholder.
	 */
	private ArrayList<ChildrenPrimaryInfo> mChildrenInformationList;
	private NewBornInformationAdapter mNewBornAdapter;
	private CabinetServicesAdapter mServicesAdapter;	
	private Context mContext;
	/**
	 * While true, getItemViewType gives the row right after the title the error-message type
	 * instead of the child type.
	 */
	private boolean mChildrenListIsEmpty;
    private ProgressDialog mWaitingProgressBar;

	/**
	 * Each ordinal is shifted up by the view type counts of both wrapped adapters, so these types
	 * never collide with theirs.
	 */
	private enum ChildrenInformationViewTypesEnum {
		CHILDREN_LIST_TITLE, 
		CHILDREN_LIST_DEFAULT,
		CHILDREN_LIST_ERROR_MESSAGE;
	}
	
	/**
	 * Built only for child rows; the arrays follow the order of the id arrays, so labels[i] and
	 * data views [i] belong to the same field.
	 */
	private class ChildrenInformationViewHolder {
        public TextView mChildrenInformationLabels[];
        public TextView mChildrenInformationDataTextViews[];
		public TextView mChildrenInformationHeader;		
		public ImageView mCloseItemButton;
		public Button mViewQueueButton;
		public ViewSwitcher mViewSwitcher;
		
		public ChildrenInformationViewHolder(int size) {
			mChildrenInformationLabels = new TextView[size];
			mChildrenInformationDataTextViews  = new TextView[size];
		}
	}

    /**
     * Must match CHILDREN_INFORMATION_DATA_TEXTVIEW_IDS in length and order, because getView pairs
     * the two by index to hide a label together with its value.
     */
    private static final int CHILDREN_INFORMATION_LABEL_IDS[] = new int[]{
            R.id.iin_label_textview,
            R.id.date_birth_label_textview,
            R.id.place_birth_label_textview,
            R.id.registrar_name_label_textview,
            R.id.record_number_label_textview
    };

    private static final int CHILDREN_INFORMATION_DATA_TEXTVIEW_IDS[] = new int[]{
            R.id.iin_textview,
            R.id.date_birth_textview,
            R.id.place_birth_textview,
            R.id.registrar_name_textview,
            R.id.record_number_textview
    };
	
	/**
	 * items must be non-null; an empty list becomes [title, error] and two children become [title,
	 * child, child].
	 */
	public ChildrenInformationAdapter(Context context, ArrayList<ChildrenPrimaryInfo> items, 
			NewBornInformationAdapter newBornAdapter, CabinetServicesAdapter servicesAdapter) {
		this.mChildrenInformationList = items;
		mChildrenInformationList.add(0, null); // for title text view
		// only the title placeholder is in the list
		this.mChildrenListIsEmpty = items.size() == 1;
		if (mChildrenListIsEmpty) {
			mChildrenInformationList.add(1, null); // for error message text view
		}
		this.mNewBornAdapter = newBornAdapter;
		this.mServicesAdapter = servicesAdapter;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		// For example 2 new-born rows, a children list of 3 (title plus 2 children) and 4 services
		// give 9 rows.
		int counter = mChildrenInformationList == null ? 0 : mChildrenInformationList.size();
		counter += mServicesAdapter == null ? 0 : mServicesAdapter.getCount();
		counter += mNewBornAdapter != null ? mNewBornAdapter.getCount() : 0;
		return counter;
	}

	@Override
	public ChildrenPrimaryInfo getItem(int position) {
		return mChildrenInformationList.get(position);
	}
	
	/**
	 * With 2 new-born rows and a children list of 3, positions 0-1 go to the new-born adapter, 2
	 * is the title, 3-4 are children and 5 onward are service index position - 5. Services keep
	 * the lowest type numbers, new-born types follow, then the three own types; with 2 service
	 * types and 1 new-born type, title is 3, child 4 and error 5.
	 */
	@Override
	public int getItemViewType(int position) {		
		if (position < mNewBornAdapter.getCount()) {
			return mServicesAdapter.getViewTypeCount() + mNewBornAdapter.getItemViewType(position);
		} else if 
			// return the index of 'services'
			(position > mChildrenInformationList.size() + mNewBornAdapter.getCount() - 1) {
			return mServicesAdapter.getItemViewType(position - mChildrenInformationList.size() - mNewBornAdapter.getCount());
		} else if 
			// return the index of 'children list' text view
			(position == mNewBornAdapter.getCount()) {
			return ChildrenInformationViewTypesEnum.CHILDREN_LIST_TITLE.ordinal() 
					+ mServicesAdapter.getViewTypeCount() + mNewBornAdapter.getViewTypeCount();
		} else // empty children list
			if (mChildrenListIsEmpty && (position == mNewBornAdapter.getCount() + 1)) {
				return ChildrenInformationViewTypesEnum.CHILDREN_LIST_ERROR_MESSAGE.ordinal() 
						+ mServicesAdapter.getViewTypeCount() + mNewBornAdapter.getViewTypeCount();
			} else // return the index of 'children primary info'
			return ChildrenInformationViewTypesEnum.CHILDREN_LIST_DEFAULT.ordinal() 
					+ mServicesAdapter.getViewTypeCount() + mNewBornAdapter.getViewTypeCount();
	}

	@Override
	public int getViewTypeCount() {
		// Must be one more than the highest type getItemViewType returns: all service types, all
		// new-born types, then the three own types.
		int counter = mServicesAdapter == null ? 0 : mServicesAdapter.getViewTypeCount();
		counter += mNewBornAdapter != null ? mNewBornAdapter.getViewTypeCount() : 0;
		return counter + ChildrenInformationViewTypesEnum.values().length;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (position < mNewBornAdapter.getCount()) {
			return mNewBornAdapter.getView(position, view, parent);
		} else if
			(position > mNewBornAdapter.getCount() + mChildrenInformationList.size() - 1) {
			return mServicesAdapter.getView(position - mNewBornAdapter.getCount() - mChildrenInformationList.size(), view, parent);		
		}
		// Turns the list position into an index of mChildrenInformationList; title and error rows
		// get a null placeholder here.
		ChildrenPrimaryInfo record = this.getItem(position - mNewBornAdapter.getCount());		
		ChildrenInformationViewHolder holder = null;
		// Title and error rows get their text only when inflated; a recycled view of those types
		// is returned unchanged, since the list view reuses views only within the same view type.
		if (view == null) {
			if (getItemViewType(position) == ChildrenInformationViewTypesEnum.CHILDREN_LIST_DEFAULT.ordinal() 
					+ mServicesAdapter.getViewTypeCount() + mNewBornAdapter.getViewTypeCount()) {
				view = LayoutInflater.from(mContext).inflate(R.layout.row_children_information, parent, false);
				holder = new ChildrenInformationViewHolder(CHILDREN_INFORMATION_DATA_TEXTVIEW_IDS.length);
				for (int i = 0; i < CHILDREN_INFORMATION_DATA_TEXTVIEW_IDS.length; i++) {
					holder.mChildrenInformationDataTextViews[i] = (TextView) view.findViewById(CHILDREN_INFORMATION_DATA_TEXTVIEW_IDS[i]);
					holder.mChildrenInformationLabels[i] = (TextView) view.findViewById(CHILDREN_INFORMATION_LABEL_IDS[i]);
				}				
				holder.mChildrenInformationHeader = (TextView) view.findViewById(R.id.children_full_name_textview);
				holder.mCloseItemButton = (ImageView) view.findViewById(R.id.close_button);
				holder.mViewQueueButton = (Button) view.findViewById(R.id.kindergarden_queue_viewer_button);
				holder.mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);		
				view.setTag(holder);
			} else if (getItemViewType(position) == ChildrenInformationViewTypesEnum.CHILDREN_LIST_ERROR_MESSAGE.ordinal() 
					+ mServicesAdapter.getViewTypeCount()  + mNewBornAdapter.getViewTypeCount()) {
				view = LayoutInflater.from(mContext).inflate(R.layout.row_error_message, parent, false);
				TextView messageTextView = (TextView) view.findViewById(R.id.error_message_text_view);
				messageTextView.setText(R.string.not_found_children_information);
			} else {
				view = LayoutInflater.from(mContext).inflate(R.layout.row_service_header, parent, false);		
				((TextView)view.findViewById(R.id.textView1)).setText(R.string.title_children_list);				
			}
		} else if (getItemViewType(position) == ChildrenInformationViewTypesEnum.CHILDREN_LIST_DEFAULT.ordinal()
				+ mServicesAdapter.getViewTypeCount()  + mNewBornAdapter.getViewTypeCount()) {
			holder = (ChildrenInformationViewHolder) view.getTag();
		}
		if (getItemViewType(position) == ChildrenInformationViewTypesEnum.CHILDREN_LIST_DEFAULT.ordinal() 
				+ mServicesAdapter.getViewTypeCount()  + mNewBornAdapter.getViewTypeCount()) {
			final String header = joinFieldInformation(new String[]{
					record.name, 
					record.surname, 
					record.patronymic
			}, " ");
			holder.mChildrenInformationHeader.setText(header);			
			// index of the record in the children list, refreshed for recycled rows
			holder.mCloseItemButton.setTag(Integer.valueOf(position - mNewBornAdapter.getCount()));
			holder.mCloseItemButton.setOnClickListener(this);
			final String iin = record.iin;
			holder.mViewQueueButton.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View view) {
					// iin and header are final locals captured at bind time; the fragment replaces
					// R.id.container and is put on the back stack so Back returns here, which
					// needs mContext to be a FragmentActivity.
					KindergardenQueueFragment fragment = KindergardenQueueFragment.newInstance(iin, header);
					((FragmentActivity)mContext).getSupportFragmentManager()
							.beginTransaction()
							.addToBackStack(null)
							.replace(R.id.container, fragment)
							.commit();
				}	
			});
			// Child 0 is shown first; the switcher moves to child 1 only if at least one field had
			// a value, because hideNullValues returns true only for a non-empty value.
			holder.mViewSwitcher.setDisplayedChild(0);
			if (record != null) {
				boolean valuesHasBeenSet = false;
				String value = null;
				for (int i = 0; i < CHILDREN_INFORMATION_DATA_TEXTVIEW_IDS.length; i++) {				
					// Switching on the found view's id rather than on i ties each value to its
					// view by id.
					switch (holder.mChildrenInformationDataTextViews[i].getId()) {
						case R.id.iin_textview:
							value = record.iin;
							valuesHasBeenSet |= hideNullValues(value, holder.mChildrenInformationLabels[i], 
									holder.mChildrenInformationDataTextViews[i]);
							break;							
						case R.id.date_birth_textview:
							// a zero birthday is treated as missing
							value = record.birthday == 0L ? null : 
									DateUtils.getFormattedDate(record.birthday, "dd-MM-yyyy");
							valuesHasBeenSet |= hideNullValues(value, holder.mChildrenInformationLabels[i], 
									holder.mChildrenInformationDataTextViews[i]);
							break;
						case R.id.place_birth_textview:
							// Empty parts are skipped by joinFieldInformation, so a missing
							// district gives "Country, Region" with no doubled comma.
							value = joinFieldInformation(new String[]{
								record.birthCountryName.getCurrentLanguageName(mContext), 
								record.birthDistrictName.getCurrentLanguageName(mContext), 
								record.birthRegionName.getCurrentLanguageName(mContext)
							}, ", ");
							valuesHasBeenSet |= hideNullValues(value, holder.mChildrenInformationLabels[i], 
									holder.mChildrenInformationDataTextViews[i]);
							break;
						case R.id.registrar_name_textview:
							value = record.zagsName.getCurrentLanguageName(mContext);
							valuesHasBeenSet |= hideNullValues(value, holder.mChildrenInformationLabels[i], 
									holder.mChildrenInformationDataTextViews[i]);
							break;
						case R.id.record_number_textview:
							value = record.actNumber;
							valuesHasBeenSet |= hideNullValues(value, holder.mChildrenInformationLabels[i], 
									holder.mChildrenInformationDataTextViews[i]);
						default:
							break;
					}			
				}
				if (valuesHasBeenSet) {
					holder.mViewSwitcher.setDisplayedChild(1);
				}
			}
		}
		return view;
	}	
	
	// close button: removes the child from the list on the server
	@Override
	public void onClick(final View v) {
        final ImageView closeButton = (ImageView)v;
		// Stays disabled until one of the two request callbacks runs, so repeated taps don't send
		// the same delete again.
		closeButton.setClickable(false);
		// The tag holds the child's index in mChildrenInformationList set in getView, not the
		// combined list position.
		final int position = (Integer)(closeButton.getTag());
		mWaitingProgressBar = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading_popup));       
		AccountData.deleteChildrenFromList(
				mContext, 
				Integer.toString(getItem(position).id), 
				new Response.Listener<ResponseInfo>() {
					@Override
					public void onResponse(ResponseInfo response) {
						if (response == null) {
							GlobalUtils.showErrorDialog(mContext.getString(R.string.dialog_technical_error), mContext);
						} else {
							// Only code 100 counts as success; any other code is shown to the user
							// through ServerInfoUtils.
							if (response.code != 100) {
								ServerInfoUtils.displayErrorMessages(mContext, response);
							} else {
								// update view
								mChildrenInformationList.remove(position);
								if (mChildrenInformationList.size() == 1) {
									mChildrenListIsEmpty = true;
									mChildrenInformationList.add(1, null); // for error message text view
								}
								// Rebinding also refreshes each close button's tag, since the
								// indices after the removed child have moved down by one.
								ChildrenInformationAdapter.this.notifyDataSetChanged();
							}
						}
						closeButton.setClickable(true);
						mWaitingProgressBar.dismiss();
					}
			}, new Response.ErrorListener() {					
					@Override
					public void onErrorResponse(VolleyError error) {
						closeButton.setClickable(true);
						mWaitingProgressBar.dismiss();
						GlobalUtils.handleHttpError(mContext, error);
					}
		});
	}
	
	/**
	 * Subtracts the children section and the new-born rows; with 2 new-born rows and a children
	 * list of 3, position 6 maps to service index 1.
	 */
	public CatalogService getService(int index) {
		return mServicesAdapter.getItem(index - mChildrenInformationList.size() - mNewBornAdapter.getCount());
	}
	
	public boolean isService(int index) {
		// With 2 new-born rows and a children list of 3, this is true from position 6.
		return index > mChildrenInformationList.size() + mNewBornAdapter.getCount();
	}
	
	/**
	 * Shows the label and value for a non-empty value and hides both for null or empty; only the
	 * shown case sets the text. Returns whether the value was shown.
	 */
	private boolean hideNullValues(String value, TextView label, TextView textView) {
		boolean ok = true;
		int visibility;
		if (value == null || value.isEmpty()) {
			ok = false;
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
			textView.setText(value);
		}
		label.setVisibility(visibility);
		textView.setVisibility(visibility);
		return ok;
	}
	
	/**
	 * Joins the non-empty entries with delimiter; null or empty input gives "". A delimiter
	 * goes only between non-empty entries, so {"Ivan", "", "Petrov"} with "
	 * " gives "Ivan Petrov".
	 */
	private String joinFieldInformation(final String[] information, String delimiter) {
		String value = "";
		if (information == null || information.length == 0) {
			return value;
		}
		for (int i = 0; i < information.length; i++) {
			if (!TextUtils.isEmpty(information[i])) {
				if (!value.isEmpty()) {
					value += delimiter;
				}
				value += information[i];
			}
		}
		return value;
	}

}
