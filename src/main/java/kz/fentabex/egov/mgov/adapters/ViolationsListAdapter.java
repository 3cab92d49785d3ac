/*
 * Shows the violations held by a Violations object. Nothing is shown until setData supplies one
 * with a non-null list, because getCount returns 0 until then. Each row shows the violation's
 * name, its date formatted as day-month-year and its amount.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.Violation;
import kz.fentabex.egov.mgov.model.Violations;

public class ViolationsListAdapter extends BaseAdapter {

    private Violations mViolations;
    private Context mContext;

    public ViolationsListAdapter(Context context) {
        mContext = context;
    }

    public void setData(Violations violations) {
        // Only the reference is stored. getItem and getView read its list directly, so changes to
        // that list appear on the next redraw.
        mViolations = violations;
    }

    @Override
    public int getCount() {
        if (mViolations != null && mViolations.violations != null) {
            return mViolations.violations.size();
        } else return 0;
    }

    @Override
    public Object getItem(int position) {
        return mViolations.violations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_violation, parent, false);
        }

        Violation violation = mViolations.violations.get(position);

        // violationDate is text holding a millisecond count, and Long.parseLong turns it into a
        // Date. Text that is not a number throws NumberFormatException and fails the whole row.
        Date date = new Date(Long.parseLong(violation.violationDate));
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String violationDateString = dateFormat.format(date);

        TextView nameTV = convertView.findViewById(R.id.violation_name);
        nameTV.setText(violation.violationName);
        TextView dateTV = convertView.findViewById(R.id.violation_date);
        dateTV.setText(violationDateString);
        TextView costTV = convertView.findViewById(R.id.violation_amount);
        // String.valueOf turns the amount into its plain text form.
        costTV.setText(String.valueOf(violation.amount));

        return convertView;
    }
}
