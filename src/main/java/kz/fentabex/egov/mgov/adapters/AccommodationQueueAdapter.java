/*
 * Binds an array of accommodation queue records to list rows and lets the user delete a record
 * after confirming. getView fills each row's text fields through hideNullValues, which hides the
 * label and value of an empty field and reports whether it showed anything. Each row's close
 * button carries its position as a tag. onClick keeps the tapped button in mViewSaved and shows
 * one shared confirmation dialog; on confirm, deleteAccommodationQueue sends the delete request.
 * The record is removed from the local array only after the server answers with code 100.
 */
package kz.fentabex.egov.mgov.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.model.AccommodationQueueInfo;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServerInfoUtils;

import org.apache.commons.lang3.ArrayUtils;

public class AccommodationQueueAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Constants
	 */
	private static final int [] ACCOMMODATION_QUEUE_DATA_TEXTVIEW_IDS = { R.id.category_textview, R.id.basis_of_application_textview, R.id.date_queuing_textview,
																			R.id.queue_name_textview, R.id.position_textview };

	private static final int [] ACCOMMODATION_QUEUE_LABEL_IDS = { R.id.category_label_textview, R.id.basis_of_application_label_textview, R.id.date_queuing_label_textview,
																		R.id.queue_name_label_textview, R.id.position_label_textview };

	/**
	 * Elements
	 */
	private Context mContext;

	/**
	 * May be null, in which case getCount reports an empty list; after a successful delete it is
	 * replaced by a shorter copy.
	 */
	private AccommodationQueueInfo [] mAccommodationQueueList;
	
	/**
	 * One dialog reused for every row, built once in the constructor with this adapter as the
	 * listener of both its buttons.
	 */
	private Dialog mDialogMessage;

	/**
	 * The close button tapped last, set when the dialog opens and read when the delete is
	 * confirmed, so the confirmation acts on the most recently tapped row.
	 */
	private View mViewSaved;
	
	/**
	 * Created for each delete request and dismissed by either the success callback or the error
	 * callback.
	 */
	private ProgressDialog mWaitingProgressBar;

	public AccommodationQueueAdapter (Context _context, AccommodationQueueInfo [] _accommodationQueueList) 
	{
		mContext = _context;
		mAccommodationQueueList = _accommodationQueueList;
		
		createCustomConfirmationMessage(mContext);
	}
	
	/**
	 * Sets the question text and routes both dialog buttons to onClick, where their ids select
	 * confirm or cancel.
	 */
	private void createCustomConfirmationMessage (Context _context)
	{
		mDialogMessage = new Dialog(_context);
		mDialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogMessage.setContentView(R.layout.message_pop_up_personal_dossier_delete_confirmation);
		
		mDialogMessage.findViewById(R.id.delete_region_confirmation_button).setOnClickListener(this);
		mDialogMessage.findViewById(R.id.cancel_delete_operation_button).setOnClickListener(this);
		
		TextView messageBox = (TextView) mDialogMessage.findViewById(R.id.tvDialogMessage);
		messageBox.setText(R.string.accommodation_queue_delete_confirmation_question);
	}

	@Override
	public int getCount() 
	{
		return mAccommodationQueueList == null ? 0 : mAccommodationQueueList.length;
	}

	@Override
	public AccommodationQueueInfo getItem(int _position) 
	{
		return mAccommodationQueueList[_position];
	}

	@Override
	public long getItemId(int _position) 
	{
		// The position doubles as the item id.
		return _position;
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) 
	{
		AccommodationQueueInfo item = getItem(_position);
		
		AccommodationQueueViewHolder holder;
		
		// Becomes true as soon as any field has text, and it decides which ViewSwitcher child is
		// shown.
		boolean anyTextViewIsset = false;

		// A newly inflated row looks up each view once and keeps them in a holder stored as the
		// view's tag; a recycled row reads that holder back instead.
		if (_convertView == null)
		{
			_convertView = LayoutInflater.from(mContext).inflate(R.layout.row_accommodation_queue, _parent, false);

			holder = new AccommodationQueueViewHolder(ACCOMMODATION_QUEUE_DATA_TEXTVIEW_IDS.length);

			for (int index = 0; index < ACCOMMODATION_QUEUE_DATA_TEXTVIEW_IDS.length; index++)
			{
				holder.mAccommodationQueueDataTextViews[index] = (TextView) _convertView.findViewById(ACCOMMODATION_QUEUE_DATA_TEXTVIEW_IDS[index]);
				holder.mAccommodationQueueLabels[index] 		= (TextView) _convertView.findViewById(ACCOMMODATION_QUEUE_LABEL_IDS[index]);
			}

			holder.mAccommodationQueueHeader = (TextView) _convertView.findViewById(R.id.region_textview);

			holder.mCloseItemButton 	= (ImageView) _convertView.findViewById(R.id.close_button);
			
			holder.mViewSwitcher 		= (ViewSwitcher) _convertView.findViewById(R.id.viewSwitcher);

			_convertView.setTag(holder);

		} else
            holder = (AccommodationQueueViewHolder) _convertView.getTag();


		holder.mAccommodationQueueHeader.setText(item.regionName.getCurrentLanguageName(mContext));
		
		// recycled rows must point at the item they currently show
		holder.mCloseItemButton.setTag(_position);
		holder.mCloseItemButton.setOnClickListener(this);

		// Reset to the first child because a recycled row may still show the second child from its
		// previous item.
		holder.mViewSwitcher.setDisplayedChild(0);

        if (item != null) {
            for (int index = 0; index < ACCOMMODATION_QUEUE_DATA_TEXTVIEW_IDS.length; index++) {
                // The case is chosen by the view id rather than the index; the index only pairs
                // each value view with its label.
                switch (holder.mAccommodationQueueDataTextViews[index].getId()) {
                    case R.id.basis_of_application_textview:
                        anyTextViewIsset |= hideNullValues(item.purpose.getCurrentLanguageName(mContext), holder.mAccommodationQueueLabels[index], holder.mAccommodationQueueDataTextViews[index]);
                        break;

                    case R.id.category_textview:
                        anyTextViewIsset |= hideNullValues(item.category.getCurrentLanguageName(mContext), holder.mAccommodationQueueLabels[index], holder.mAccommodationQueueDataTextViews[index]);
                        break;

                    case R.id.date_queuing_textview:
                        // A queueDate of 0 counts as absent and hides the field; any other value
                        // is formatted as day-month-year separated by dashes.
                        anyTextViewIsset |= hideNullValues((item.queueDate == 0 ? null : DateUtils.getFormattedDate(item.queueDate, "dd-MM-yyyy")), holder.mAccommodationQueueLabels[index], holder.mAccommodationQueueDataTextViews[index]);
                        break;

                    case R.id.queue_name_textview:
                        anyTextViewIsset |= hideNullValues(item.queueName.getCurrentLanguageName(mContext), holder.mAccommodationQueueLabels[index], holder.mAccommodationQueueDataTextViews[index]);
                        break;

                    case R.id.position_textview:
                        anyTextViewIsset |= hideNullValues(item.queuePosition, holder.mAccommodationQueueLabels[index], holder.mAccommodationQueueDataTextViews[index]);
                        break;
                }
            }

            // Only rows with at least one visible field switch to the second child; if all five
            // fields are empty, the first child stays.
            if (anyTextViewIsset)
                holder.mViewSwitcher.setDisplayedChild(1);
        }

		return _convertView;
	}

    /**
     * Shows the label and value together when the value is non-empty and hides both otherwise,
     * returning true only in the first case. A hidden view keeps its old text, which stays unseen
     * while it is GONE.
     */
    private boolean hideNullValues (String _value, TextView _label, TextView _textView)
    {
        int visibility = View.VISIBLE;
        boolean has = true;


        if (_value == null || _value.isEmpty()) {
            visibility = View.GONE;
            has = false;
        } else
            _textView.setText(_value);

        _label.setVisibility(visibility);
        _textView.setVisibility(visibility);

        return has;
    }


	/**
	 * View Holder Pattern
	 */
	private class AccommodationQueueViewHolder
	{
		public TextView [] mAccommodationQueueDataTextViews;
		public TextView [] mAccommodationQueueLabels;
		public TextView mAccommodationQueueHeader;
		public ImageView mCloseItemButton;
		public ViewSwitcher mViewSwitcher;

		public AccommodationQueueViewHolder (int _dataItemsQty)
		{
			mAccommodationQueueLabels 		= new TextView [_dataItemsQty];
			mAccommodationQueueDataTextViews 	= new TextView [_dataItemsQty];
		}
	}
	
	/**
	 * The close button only opens the dialog; nothing is deleted until that dialog's confirm
	 * button is tapped.
	 */
	@Override
	public void onClick(View _view) 
	{
		switch (_view.getId()) 
		{
			case R.id.close_button:
				mDialogMessage.show();
				mViewSaved = _view;
				break;
	
			case R.id.delete_region_confirmation_button:
				mDialogMessage.dismiss();
				deleteAccommodationQueue(mViewSaved);
				break;
				
			case R.id.cancel_delete_operation_button: 
				mDialogMessage.dismiss();
				break;

		}
	}

	private void deleteAccommodationQueue(View _view) 
	{
		// Reads back the position that getView stored on the close button.
		final int position = (Integer) ((ImageView) _view).getTag();

		mWaitingProgressBar = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading_popup));

		// The record's numeric id is sent as a string.
		AccountData.deleteAccommodationQueue(mContext, Integer.toString(getItem(position).id), new Response.Listener<ResponseInfo>()
		{
			@Override
			public void onResponse(ResponseInfo _responseInfo)
			{
				// A null response is shown as a technical error, and any code other than 100 is
				// shown as server messages; in both cases the list is left unchanged.
				if (_responseInfo == null)
					GlobalUtils.showErrorDialog(mContext.getString(R.string.dialog_technical_error), mContext);
				else if (_responseInfo.code != 100)
					ServerInfoUtils.displayErrorMessages(mContext, _responseInfo);
				else 
				{
					// ArrayUtils.remove returns a new array without that element. For example,
					// removing position 1 from three records leaves two, and notifyDataSetChanged
					// then redraws them.
					mAccommodationQueueList = ArrayUtils.remove(mAccommodationQueueList, position);				
					notifyDataSetChanged();
				}
				
				mWaitingProgressBar.dismiss();
			}
	
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError _error) 
			{
				// Network and HTTP failures also close the progress dialog before the error is
				// reported.
				mWaitingProgressBar.dismiss();
				GlobalUtils.handleHttpError(mContext, _error);
			}

		});	
	}
}
