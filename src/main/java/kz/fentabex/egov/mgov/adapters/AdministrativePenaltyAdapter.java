/*
 * Binds an array of administrative penalty records to list rows, each showing up to nine labelled
 * fields. Three parallel id arrays locate the value, label and separator line of each field.
 * getView caches those views in a holder when a row is first inflated, then fills them and hides
 * the label, value and line of any field whose text is null or empty. A missing record is replaced
 * by an empty info object so every field is still processed.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.AdministrativePenaltyBuilder;
import kz.fentabex.egov.mgov.model.AdministrativePenaltyBuilder.AdministrativePenaltyInfo;
import kz.fentabex.egov.mgov.utils.DateUtils;

public class AdministrativePenaltyAdapter extends BaseAdapter 
{
	/**
	 * Constants
	 */
	private static final int [] ADMINISTRATIVE_PENALTY_TEXTVIEW_IDS = { R.id.organ_revealing_violation_textview, R.id.material_number_textview, R.id.protocol_number_textview, 
																		R.id.date_protocol_textview, R.id.qualification_violation_textview, R.id.date_of_detection_violation_textview, R.id.penalty_amount_imposed_textview, 
																			R.id.payment_amount_imposed_textview, R.id.unpaid_penalty_balance_textview };

	private static final int [] ADMINISTRATIVE_PENALTY_LINE_IDS = { R.id.organ_revealing_violation_line, R.id.material_number_line, R.id.protocol_number_line, 
																		R.id.date_protocol_line, R.id.qualification_violation_line, R.id.date_of_detection_violation_line, R.id.penalty_amount_imposed_line, 
																			R.id.payment_amount_imposed_line, R.id.unpaid_penalty_balance_line };

	private static final int [] ADMINISTRATIVE_PENALTY_LABEL_IDS = { R.id.organ_revealing_violation_label_textview, R.id.material_number_label_textview, 
																		R.id.protocol_number_label_textview, R.id.date_protocol_label_textview, R.id.qualification_violation_label_textview, 
																			R.id.date_of_detection_violation_label_textview, R.id.penalty_amount_imposed_label_textview, R.id.payment_amount_imposed_label_textview, 
																				R.id.unpaid_penalty_balance_label_textview };

	/**
	 * Elements
	 */
	private Context mContext;

	/**
	 * A null array makes getCount report zero rows.
	 */
	private AdministrativePenaltyInfo [] mAdministrativePenaltyList;

	public AdministrativePenaltyAdapter (Context _context, AdministrativePenaltyInfo [] _administrativePenaltyList)
	{
		mContext 					= _context;
		mAdministrativePenaltyList 	= _administrativePenaltyList;
	}

	@Override
	public int getCount() 
	{
		return mAdministrativePenaltyList == null ? 0 : mAdministrativePenaltyList.length;
	}

	@Override
	public AdministrativePenaltyInfo getItem(int _position) 
	{
		return mAdministrativePenaltyList[_position];
	}

	@Override
	public long getItemId(int _position) 
	{
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) 
	{
		final AdministrativePenaltyInfo item = getItem(_position);
		
		AdministrativePenaltyViewHolder holder;

		// Looks up the 27 views (nine fields times value, label and line) once per inflated row
		// and stores them as the tag; a recycled row reuses that holder.
		if (_convertView == null)
		{
			_convertView = LayoutInflater.from(mContext).inflate(R.layout.row_administrative_penalty, _parent, false);

			// Sized from the value id array, so the label and line id arrays must be at least as
			// long, as they are at nine entries each.
			holder = new AdministrativePenaltyViewHolder(ADMINISTRATIVE_PENALTY_TEXTVIEW_IDS.length);

			for (int index = 0; index < ADMINISTRATIVE_PENALTY_TEXTVIEW_IDS.length; index++)
			{
				holder.mAdministrativePenaltyTextFields[index] 	= (TextView) _convertView.findViewById(ADMINISTRATIVE_PENALTY_TEXTVIEW_IDS[index]);
				holder.mAdministrativePenaltyLabels[index]		= (TextView) _convertView.findViewById(ADMINISTRATIVE_PENALTY_LABEL_IDS[index]);
				holder.mAdministrativePenaltyLineFields[index] 	= _convertView.findViewById(ADMINISTRATIVE_PENALTY_LINE_IDS[index]);
			}

			_convertView.setTag(holder);

		} else
			holder = (AdministrativePenaltyViewHolder) _convertView.getTag();

		
		AdministrativePenaltyInfo info = item;

		// A null record is replaced by a new empty one built through the builder's inner class, so
		// the field reads below need no null checks.
		if (info == null)
			info = (new AdministrativePenaltyBuilder()).new AdministrativePenaltyInfo();

		for (int index = 0; index < holder.mAdministrativePenaltyTextFields.length; index++)
		{
			// The case is chosen by the value view's id, not by array position; the index only
			// selects the matching label and line.
			switch (holder.mAdministrativePenaltyTextFields[index].getId())
			{
				case R.id.date_of_detection_violation_textview:
					// A date of 0 is treated as absent and hides the field; otherwise it is
					// formatted as day-month-year separated by dashes.
					hideNullValues((info.penaltyDate == 0 ? null : DateUtils.getFormattedDate(info.penaltyDate, "dd-MM-yyyy")), holder.mAdministrativePenaltyLabels[index], holder.mAdministrativePenaltyTextFields[index], 
							holder.mAdministrativePenaltyLineFields[index]);
					break;

				case R.id.date_protocol_textview:
					hideNullValues((info.protocolDate == 0 ? null : DateUtils.getFormattedDate(info.protocolDate, "dd-MM-yyyy")), holder.mAdministrativePenaltyLabels[index], holder.mAdministrativePenaltyTextFields[index], 
							holder.mAdministrativePenaltyLineFields[index]);
					break;

				case R.id.material_number_textview:
					hideNullValues(info.getActNum(), holder.mAdministrativePenaltyLabels[index], holder.mAdministrativePenaltyTextFields[index], 
							holder.mAdministrativePenaltyLineFields[index]);
					break;

				case R.id.organ_revealing_violation_textview:
					hideNullValues(info.getOffenceOrg(), holder.mAdministrativePenaltyLabels[index], holder.mAdministrativePenaltyTextFields[index], 
							holder.mAdministrativePenaltyLineFields[index]);
					break;

				case R.id.payment_amount_imposed_textview:
					// Float.toString never returns null or empty, so the three amount fields are
					// always shown, for example 0.0 for a zero amount and 1500.0 for 1500.
					hideNullValues(Float.toString(info.paymentSize), holder.mAdministrativePenaltyLabels[index], holder.mAdministrativePenaltyTextFields[index], 
							holder.mAdministrativePenaltyLineFields[index]);
					break;

				case R.id.penalty_amount_imposed_textview:
					hideNullValues(Float.toString(info.penaltySize), holder.mAdministrativePenaltyLabels[index], holder.mAdministrativePenaltyTextFields[index], 
							holder.mAdministrativePenaltyLineFields[index]);
					break;

				case R.id.protocol_number_textview:
					hideNullValues(info.getProtocolNum(), holder.mAdministrativePenaltyLabels[index], holder.mAdministrativePenaltyTextFields[index], 
							holder.mAdministrativePenaltyLineFields[index]);
					break;

				case R.id.qualification_violation_textview:
					hideNullValues(info.getQualification(), holder.mAdministrativePenaltyLabels[index], holder.mAdministrativePenaltyTextFields[index], 
							holder.mAdministrativePenaltyLineFields[index]);
					break;

				case R.id.unpaid_penalty_balance_textview:
					hideNullValues(Float.toString(info.balanceSize), holder.mAdministrativePenaltyLabels[index], holder.mAdministrativePenaltyTextFields[index], 
							holder.mAdministrativePenaltyLineFields[index]);
					break;
			}
		}
		
		return _convertView;
	}

	/**
	 * Label, value and line share one visibility. Text is set only when the field is visible, so a
	 * hidden field on a recycled row keeps old text that is not displayed.
	 */
	private void hideNullValues (String _value, TextView _label, TextView _textView, View _line)
	{
		int visibility = View.VISIBLE;
		
		if (_value == null || _value.isEmpty())
			visibility = View.GONE;
		else 
			_textView.setText(_value);

		_label.setVisibility(visibility);
		_textView.setVisibility(visibility);
		_line.setVisibility(visibility);
	}

	/**
	 * View Holder Pattern
	 */
	private class AdministrativePenaltyViewHolder
	{
		/**
		 * Three arrays of equal length with one slot per field, filled by getView in the order of
		 * the id arrays.
		 */
		public TextView [] mAdministrativePenaltyTextFields;
		public TextView [] mAdministrativePenaltyLabels;
		public View [] mAdministrativePenaltyLineFields;

		public AdministrativePenaltyViewHolder (int _dataItemsQty)
		{
			mAdministrativePenaltyTextFields	= new TextView [_dataItemsQty];
			mAdministrativePenaltyLabels 		= new TextView [_dataItemsQty];
			mAdministrativePenaltyLineFields	= new View [_dataItemsQty];
		}
	}
}
