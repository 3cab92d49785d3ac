/*
 * Shows a list of newborns under a title row, or a not-found message when there are none. The
 * constructor inserts null placeholders into the passed list, which it keeps and changes in place.
 * One placeholder goes at index 0 for the title and, for an empty list, a second one at index 1
 * for the message, so positions line up with the three view types from getItemViewType. getView
 * inflates a layout by view type and fills in only the newborn rows, which reuse a view holder.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.ChildrenListBuilder;
import kz.fentabex.egov.mgov.utils.DateUtils;

public class NewBornInformationAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ChildrenListBuilder.NewBornListBuilder> mBabyList;
    /**
     * True when the caller passed an empty list; decides whether position 1 is the message row.
     */
    private boolean mBabyListIsEmpty;

    private static final String MALE_GENDER_CODE = "M";

    private enum NewBornInformationTypeViewEnum {
        NEW_BORN_LIST_TITLE,
        NEW_BORN_LIST_DEFAULT,
        NEW_BORN_LIST_ERROR_MESSAGE
    }

    public NewBornInformationAdapter(Context context, ArrayList<ChildrenListBuilder.NewBornListBuilder> babyList) {
        this.mContext = context;
        this.mBabyList = babyList;
        // The title placeholder shifts the real entries up by one, so position n holds the
        // caller's item n-1.
        this.mBabyList.add(0, null);
        // only the title row was added
        mBabyListIsEmpty = babyList.size() == 1;
        if (mBabyListIsEmpty) {
            // E.g. an empty input becomes [null, null]: count 2, the title row and then the
            // message row.
            this.mBabyList.add(1, null);
        }
    }

    @Override
    public int getCount() {
        return mBabyList == null ? 0 : mBabyList.size();
    }

    @Override
    public ChildrenListBuilder.NewBornListBuilder getItem(int position) {
        return mBabyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Reporting all three types means the list only hands back recycled views to positions of
        // the same type.
        return NewBornInformationTypeViewEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return NewBornInformationTypeViewEnum.NEW_BORN_LIST_TITLE.ordinal();
        } else if (position == 1 && mBabyListIsEmpty) {
            return NewBornInformationTypeViewEnum.NEW_BORN_LIST_ERROR_MESSAGE.ordinal();
        } else {
            return NewBornInformationTypeViewEnum.NEW_BORN_LIST_DEFAULT.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChildrenListBuilder.NewBornListBuilder baby = getItem(position);
        NewBornInformationHolder holder = null;
        View localView = null;
        if (convertView == null) {
            if (getItemViewType(position) == NewBornInformationTypeViewEnum.NEW_BORN_LIST_DEFAULT.ordinal()) {
                holder = new NewBornInformationHolder();
                localView = LayoutInflater.from(mContext).inflate(R.layout.row_new_born_information, parent, false);
                holder.mNewBornBirthDayTextView = (TextView) localView.findViewById(R.id.new_born_birth_day_text_view);
                localView.setTag(holder);
            } else if (getItemViewType(position) == NewBornInformationTypeViewEnum.NEW_BORN_LIST_ERROR_MESSAGE.ordinal()) {
                localView = LayoutInflater.from(mContext).inflate(R.layout.row_error_message, parent, false);
                ((TextView) localView.findViewById(R.id.error_message_text_view)).setText(R.string.not_found_new_born_information);
            } else {
                localView = LayoutInflater.from(mContext).inflate(R.layout.row_service_header, parent, false);
                ((TextView) localView.findViewById(R.id.textView1)).setText(R.string.title_new_born_list);
            }
        } else {
            // A recycled title or message view already holds its fixed text and is reused as is;
            // only newborn rows carry a holder.
            localView = convertView;
            if (getItemViewType(position) == NewBornInformationTypeViewEnum.NEW_BORN_LIST_DEFAULT.ordinal()) {
                holder = (NewBornInformationHolder) convertView.getTag();
            }
        }
        if (getItemViewType(position) == NewBornInformationTypeViewEnum.NEW_BORN_LIST_DEFAULT.ordinal()) {
            String gender;
            // Any gender code other than "M" is shown with the girl label.
            if (baby.getGender().equals(MALE_GENDER_CODE)) {
                gender = mContext.getString(R.string.new_born_info_baby_boy_label);
            } else {
                gender = mContext.getString(R.string.new_born_info_baby_girl_label);
            }

            String birthDate = DateUtils.getFormattedDate(baby.birthDate, "dd-MM-yyyy");

            // The generic label receives the formatted birth date first and the gender label
            // second.
            holder.mNewBornBirthDayTextView.setText(String.format(mContext.getString(R.string.new_born_info_generic_label), birthDate, gender));
        }

        return localView;
    }

    private class NewBornInformationHolder {
        private TextView mNewBornBirthDayTextView;
    }
}
