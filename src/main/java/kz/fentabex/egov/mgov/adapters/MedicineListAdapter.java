/*
 * Holds an editable list of medicines shown as rows with a name, an optional amount and an
 * optional remove button. Additions and removals go through add and remove, which refresh the list
 * and report the changed medicine to the caller's callback as ADDED or REMOVED. Removal can be
 * switched off, in which case remove shows a toast and leaves the list unchanged. Callers can
 * check a size limit, look up a medicine by name and collect every medicine id into a JSON array.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.Medicine;

import org.json.JSONArray;

public class MedicineListAdapter extends BaseAdapter {

    private ArrayList<Medicine> mMedicines;
    private Context mContext;
    private boolean removeMedicinesEnable;
    private int mLimit;
    private boolean mShowPrice;
    private MedicineListAdapterInterface mCallback;
    private boolean mShowDeleteButton;

    /**
     * Implemented by the owner to hear about each add or remove, receiving the medicine and one of
     * these two codes.
     */
    public interface MedicineListAdapterInterface {
        public static final int ADDED = 1;
        public static final int REMOVED = 2;
        public void contentChanged(Medicine medicine, int modification);
    }

    public int getLimit() {
        return mLimit;
    }

    public ArrayList<Medicine> getMedicines() {
        return mMedicines;
    }

    public MedicineListAdapter(Context context, MedicineListAdapterInterface callback, int limit, boolean showPrice, boolean showDeleteButton) {
        this(context, callback, new ArrayList<Medicine>(), limit, showPrice, showDeleteButton);
    }

    public MedicineListAdapter(Context context, MedicineListAdapterInterface callback, Medicine[] medicines, int limit, boolean showPrice, boolean showDeleteButton) {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to let add and
        // remove change it.
        this(context, callback, new ArrayList<Medicine>(Arrays.asList(medicines)), limit, showPrice, showDeleteButton);
    }

    public MedicineListAdapter(Context context, MedicineListAdapterInterface callback, ArrayList<Medicine> medicines, int limit, boolean showPrice, boolean showDeleteButton) {
        mCallback = callback;
        mContext = context;
        // The caller's list is kept by reference, and getMedicines returns that same list.
        mMedicines = medicines;
        // Removal starts enabled.
        removeMedicinesEnable = true;
        mLimit = limit;
        mShowPrice = showPrice;
        mShowDeleteButton = showDeleteButton;
    }

    @Override
    public int getCount() {
        return mMedicines.size();
    }

    @Override
    public Medicine getItem(int i) {
        return mMedicines.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void add(Medicine medicine) {
        // add does not consult the limit, and the list refreshes before the callback runs.
        mMedicines.add(medicine);
        notifyDataSetChanged();
        mCallback.contentChanged(medicine, MedicineListAdapterInterface.ADDED);
    }

    public boolean limitReached() {
        // True once the size reaches the limit, e.g. limit 3 with 3 medicines; a limit of 0 is
        // always reached.
        return mMedicines.size() >= mLimit;
    }

    public void remove(int i) {
        if (removeMedicinesEnable) {
            // ArrayList.remove returns the removed medicine, which is handed to the callback
            // before the list is redrawn.
            mCallback.contentChanged(mMedicines.remove(i), MedicineListAdapterInterface.REMOVED);
            notifyDataSetChanged();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.unable_to_remove), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        Medicine currentMedicine = getItem(position);
        MedicineViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_medicine, viewGroup, false);
            viewHolder = new MedicineViewHolder();
            viewHolder.medicineNameTextView = (TextView) convertView.findViewById(R.id.medicine_name_textview);
            viewHolder.medicineAmountTextView = (TextView) convertView.findViewById(R.id.medicine_amount_textview);
            viewHolder.removeImageView = (ImageView) convertView.findViewById(R.id.imageViewRemove);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MedicineViewHolder) convertView.getTag();
        }

        viewHolder.medicineNameTextView.setText(currentMedicine.name);
        viewHolder.medicineAmountTextView.setText(currentMedicine.getAmount(mContext));

        if (mShowPrice) {
            viewHolder.medicineAmountTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.medicineAmountTextView.setVisibility(View.GONE);
        }
        if (mShowDeleteButton) {
            viewHolder.removeImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.removeImageView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind and replaces the previous one, so a recycled row's
        // button removes the position it now shows.
        viewHolder.removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                remove(position);
            }
        });
        return convertView;
    }

    private static class MedicineViewHolder {
        TextView medicineNameTextView, medicineAmountTextView;
        ImageView removeImageView;
    }
    /**
     * Ids are collected in list order.
     */
    public JSONArray getAllMedicinesIDS(){
        final JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mMedicines.size(); i++){
            jsonArray.put(mMedicines.get(i).id);
        }
        return jsonArray;
    }
    public void setEnableRemoveButton(boolean isEnable){
        removeMedicinesEnable = isEnable;
    }

    /**
     * Matches on name equality only, not id, and returns at the first match.
     */
    public boolean hasMedicine(Medicine toHas) {
        for (Medicine arrayElement : mMedicines) {
            if (arrayElement.name.equals(toHas.name)) {
                return true;
            }
        }
        return false;
    }
}
