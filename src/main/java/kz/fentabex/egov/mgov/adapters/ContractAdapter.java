/*
 * Shows Contract entries, each with a name, a number and a delete button, from a list the caller
 * sets. A flag given at construction picks whether the number is the contract number with an icon
 * or the account number without one. Tapping delete only passes the row index to the registered
 * OnRemoveClickListener; removing the item is left to that listener.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.Contract;

public class ContractAdapter extends BaseAdapter{ 
	
	private Context mContext;
	private List<Contract> mChildren;
	/**
	 * Fixed at construction; chooses which Contract number getView shows.
	 */
	private boolean mIsPhoneNumber;
	private OnRemoveClickListener mRemoveClickListener;
	
	/**
	 * index is the row position stored on the button when it was last bound.
	 */
	public interface OnRemoveClickListener{
		public void onRemove(View view, int index);
	}

	public ContractAdapter(Context context, boolean isPhoneNumber){
		this.mContext = context;
		mIsPhoneNumber = isPhoneNumber;
	}
	
	public void setOnRemoveClickListener(OnRemoveClickListener listener){
		mRemoveClickListener = listener;
	}
	
	/**
	 * Stores the reference only; the list is not copied and no refresh is triggered.
	 */
	public void setItems(List<Contract> items){
		mChildren = items;
	}
	
	public List<Contract> getItems(){
		return mChildren;
	}
	
	@Override
	public int getCount() {
		// Until setItems is called, the list shows as empty.
		if (mChildren == null){
			return 0;
		}
		return mChildren.size();
	}

	@Override
	public Object getItem(int position) {
		return mChildren.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mChildren.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contract contract = mChildren.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_contract, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.name_textview);
			holder.numberView = (TextView)convertView.findViewById(R.id.number_textview);
			holder.deleteButton = (Button)convertView.findViewById(R.id.delete_button);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(contract.name);
		// The phone mode puts an icon left of the number with 25 px of padding; the other mode
		// clears both.
		if (mIsPhoneNumber){
			holder.numberView.setText(contract.contractNumber);
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_number_act, 0, 0, 0);
			holder.numberView.setCompoundDrawablePadding(25);			
		} else {
			holder.numberView.setText(contract.getAccountNumber());
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.numberView.setCompoundDrawablePadding(0);
		}		
		// The position is stored as the tag and parsed back on click, so a reused row reports the
		// index it was last bound to; with no listener set the click does nothing.
		holder.deleteButton.setTag(position);
		holder.deleteButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if (mRemoveClickListener != null){
					mRemoveClickListener.onRemove(view, Integer.parseInt(view.getTag().toString()));
				}
			}			
		});
		return convertView;
	}	
	
	static class ViewHolder{
		TextView nameView;
		TextView numberView;
		Button deleteButton;
	}
}
