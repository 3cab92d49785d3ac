/*
 * Binds an array of debtor records to list rows. Each row is inflated once, and its eight value
 * views, their labels, their divider lines and the row separator are cached in a holder. On every
 * bind, each field is formatted and passed to hideNullValues, which shows or collapses that label,
 * value and line together. Officer and recoverer names are built by validateDebtorNames, and
 * setTravelBanInformation fills a ban block at the end of the row. The three static ID arrays must
 * keep the same length and order, because index i in each one refers to the same field.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.DebtorRegisterInfo;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class DebtorRegisterAdapter extends BaseAdapter {

    private Context mContext;
    private DebtorRegisterInfo[] mDebtorRegisterList;

    /**
     * Value views, one per field. Index i here matches index i in the label and line arrays, and
     * the holder is sized from this array's length.
     */
    private static final int[] DEBTOR_REGISTER_TEXTVIEW_IDS = new int[] {
            R.id.exec_proc_textview,
            R.id.ip_start_date_textview,
            R.id.amount_textview,
            R.id.bailiff_name_textview,
            R.id.creditor_name_textview,
            R.id.il_organ_textview,
            R.id.disa_name_textview,
            R.id.disa_department_name_textview,
    };

    private static final int[] DEBTOR_REGISTER_LABEL_IDS = new int[] {
            R.id.exec_proc_label_textview,
            R.id.ip_start_date_label_textview,
            R.id.amount_label_textview,
            R.id.bailiff_name_label_textview,
            R.id.creditor_name_label_textview,
            R.id.il_organ_label_textview,
            R.id.disa_name_label_textview,
            R.id.disa_department_name_label_textview,
    };

    private static final int[] DEBTOR_REGISTER_LINE_IDS = new int[] {
            R.id.exec_proc_line,
            R.id.ip_start_date_line,
            R.id.amount_line,
            R.id.bailiff_name_line,
            R.id.creditor_name_line,
            R.id.il_organ_line,
            R.id.disa_name_line,
            R.id.disa_department_name_line,
    };

    /**
     * The array is stored as given, and a null array makes the list empty.
     */
    public DebtorRegisterAdapter(Context context, DebtorRegisterInfo[] debtorList) {
        mContext = context;
        mDebtorRegisterList = debtorList;
    }

    @Override
    public int getCount() {
        if (mDebtorRegisterList == null) {
            return 0;
        }
        return mDebtorRegisterList.length;
    }

    @Override
    public DebtorRegisterInfo getItem(int position) {
        return mDebtorRegisterList[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same ID, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DebtorRegisterViewHolder holder;
        DebtorRegisterInfo debtor = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_debtor_register, parent, false);

            // Each view is looked up only when a fresh row is inflated; recycled rows reuse the
            // cached references through the tag.
            holder = new DebtorRegisterViewHolder(DEBTOR_REGISTER_TEXTVIEW_IDS.length);
            for (int i = 0; i < DEBTOR_REGISTER_TEXTVIEW_IDS.length; i++) {

                holder.mDebtorRegisterTextFields[i] = (TextView) convertView.findViewById(DEBTOR_REGISTER_TEXTVIEW_IDS[i]);
                holder.mDebtorRegisterLabels[i] = (TextView) convertView.findViewById(DEBTOR_REGISTER_LABEL_IDS[i]);
                holder.mDebtorRegisterLineFields[i] = convertView.findViewById(DEBTOR_REGISTER_LINE_IDS[i]);
            }
            holder.mDebtorRegisterSeparator = convertView.findViewById(R.id.debtor_register_separator);

            convertView.setTag(holder);
        } else {
            holder = (DebtorRegisterViewHolder) convertView.getTag();
        }
        // A null entry in the array is replaced by a newly constructed record, so the field reads
        // below work on an object rather than on null.
        if (debtor == null) debtor = new DebtorRegisterInfo();

        // The loop switches on the value view's resource ID rather than on i. Each slot finds its
        // data through that ID, and an ID with no case is left as inflated.
        for (int i = 0; i < holder.mDebtorRegisterLabels.length; i++) {

            switch (holder.mDebtorRegisterTextFields[i].getId()) {
                case R.id.exec_proc_textview:
                    hideNullValues(debtor.execProcNum, holder.mDebtorRegisterLabels[i],
                            holder.mDebtorRegisterTextFields[i],
                            holder.mDebtorRegisterLineFields[i]);
                    break;
                case R.id.ip_start_date_textview:
                    hideNullValues(GlobalUtils.GetDateAsString(debtor.ipStartDate),
                            holder.mDebtorRegisterLabels[i],
                            holder.mDebtorRegisterTextFields[i],
                            holder.mDebtorRegisterLineFields[i]);
                    break;
                case R.id.amount_textview:
                    hideNullValues(String.valueOf(debtor.amount),
                            holder.mDebtorRegisterLabels[i],
                            holder.mDebtorRegisterTextFields[i],
                            holder.mDebtorRegisterLineFields[i]);
                    break;
                case R.id.bailiff_name_textview:
                    // The arguments go in surname, middle, first order. If all three are empty,
                    // validateDebtorNames returns null and the whole bailiff field is collapsed.
                    hideNullValues(validateDebtorNames(debtor.officerSurname,
                                    debtor.officerMiddleName, debtor.officerFirstName),
                            holder.mDebtorRegisterLabels[i],
                            holder.mDebtorRegisterTextFields[i],
                            holder.mDebtorRegisterLineFields[i]);
                    break;
                case R.id.creditor_name_textview:
                    hideNullValues(validateDebtorNames(debtor.recovererSurname,
                                    debtor.recovererMiddleName, debtor.recovererFirstName),
                            holder.mDebtorRegisterLabels[i],
                            holder.mDebtorRegisterTextFields[i],
                            holder.mDebtorRegisterLineFields[i]);
                    break;
                case R.id.il_organ_textview:
                    // The three organisation names are localised objects resolved against the
                    // adapter's context for the current language.
                    hideNullValues(debtor.ilOrgan.getCurrentLanguageName(mContext),
                            holder.mDebtorRegisterLabels[i],
                            holder.mDebtorRegisterTextFields[i],
                            holder.mDebtorRegisterLineFields[i]);
                    break;
                case R.id.disa_name_textview:
                    hideNullValues(debtor.disaName.getCurrentLanguageName(mContext),
                            holder.mDebtorRegisterLabels[i],
                            holder.mDebtorRegisterTextFields[i],
                            holder.mDebtorRegisterLineFields[i]);
                    break;
                case R.id.disa_department_name_textview:
                    hideNullValues(debtor.disaDepartmentName.getCurrentLanguageName(mContext),
                            holder.mDebtorRegisterLabels[i],
                            holder.mDebtorRegisterTextFields[i],
                            holder.mDebtorRegisterLineFields[i]);
                    break;
            }
        }

        // Both branches set the visibility because rows are recycled. A view that was once the
        // last row would otherwise keep its separator hidden when it is reused higher in the list.
        if (position == getCount() - 1)
            holder.mDebtorRegisterSeparator.setVisibility(View.GONE);
        else
            holder.mDebtorRegisterSeparator.setVisibility(View.VISIBLE);

        setTravelBanInformation(debtor, convertView);

        return convertView;
    }

    /**
     * Looks up the ban views from the row on every call instead of caching them in the holder. The
     * title, start-date line, label, value and end-date line all share one visibility, so they
     * appear or disappear as a unit.
     */
    private void setTravelBanInformation(DebtorRegisterInfo debtor, View rowEntry) {

        LinearLayout banSection = (LinearLayout) rowEntry.findViewById(R.id.ban_departure_section);

        TextView banTitleTextView = (TextView) banSection.findViewById(R.id.textView1);
        View banStartDateLine = banSection.findViewById(R.id.ban_start_date_line);
        TextView banStartDateLabelTextView = (TextView) banSection.findViewById(R.id.ban_start_date_label_textview);
        TextView banStartDateTextView = (TextView) banSection.findViewById(R.id.ban_start_date_textview);
        View banEndDateLine = banSection.findViewById(R.id.end_date_line);

        // The block starts collapsed. It is made visible, and its start date is formatted into the
        // value view, only when the record's banExist flag is true. When hidden, any text left
        // over from a recycled row stays in the view unseen.
        int visibility = View.GONE;
        if (debtor.banExist && String.valueOf(debtor.banStartDate) != null) {
            visibility = View.VISIBLE;
            banStartDateTextView.setText(GlobalUtils.GetDateAsString(debtor.banStartDate));
        }

        banTitleTextView.setVisibility(visibility);
        banStartDateLine.setVisibility(visibility);
        banStartDateLabelTextView.setVisibility(visibility);
        banStartDateTextView.setVisibility(visibility);
        banEndDateLine.setVisibility(visibility);
    }

    /**
     * Builds a display name from three optional parts, treating null as empty. For example,
     * surname "A", first "C", middle "B" gives "A, C B". Surname "A" alone gives "A". Empty
     * surname with first "C" and middle "B" gives "C B". All three empty gives null, which the
     * caller treats as a field to hide.
     */
    private String validateDebtorNames(String officerSurname, String officerMiddleName, String officerFirstName) {

        String officerName = null;

        if (officerSurname == null) officerSurname = "";
        if (officerMiddleName == null) officerMiddleName = "";
        if (officerFirstName == null) officerFirstName = "";

        // The middle and first names are tested together by concatenating them, so a branch only
        // cares whether either one is non-empty.
        if (officerSurname.isEmpty() && !(officerMiddleName + officerFirstName).isEmpty()) {

            officerName = officerFirstName + " " + officerMiddleName;
        } else if (!officerSurname.isEmpty() && (officerMiddleName + officerFirstName).isEmpty()) {

            officerName = officerSurname;
        } else if (officerSurname.isEmpty() && (officerMiddleName + officerFirstName).isEmpty()) {

            officerName = null;
        } else {

            officerName = officerSurname + ", " + officerFirstName + " " + officerMiddleName;
        }

        return officerName;
    }

    /**
     * If value field null, hide views with this field.
     * @param fieldValue Text for field.
     */
    private void hideNullValues(String fieldValue, TextView labelTextView, TextView valueTextView, View line) {

        // A single visibility value is applied to all three views. This restores VISIBLE on
        // recycled rows that an earlier null had collapsed. On null, the old text is left in place
        // but hidden.
        int visibility = View.GONE;

        if (fieldValue == null) {
            visibility = View.GONE;
        } else {

            valueTextView.setText(fieldValue);
            visibility = View.VISIBLE;
        }

        labelTextView.setVisibility(visibility);
        valueTextView.setVisibility(visibility);
        line.setVisibility(visibility);
    }

    /**
     * The holder is an inner, non-static class. Its three arrays are sized from the field count,
     * so each index lines up with the static ID arrays. There is one separator per row.
     */
    private class DebtorRegisterViewHolder {

        public TextView[] mDebtorRegisterTextFields;
        public TextView[] mDebtorRegisterLabels;
        public View[] mDebtorRegisterLineFields;
        public View mDebtorRegisterSeparator;

        public DebtorRegisterViewHolder(int fieldCount) {
            mDebtorRegisterTextFields = new TextView[fieldCount];
            mDebtorRegisterLabels = new TextView[fieldCount];
            mDebtorRegisterLineFields = new View[fieldCount];
        }
    }
}
