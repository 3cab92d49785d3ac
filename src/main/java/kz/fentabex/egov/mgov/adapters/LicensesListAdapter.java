/*
 * Lists licenses as simple rows with the licensee name and issue date, built on a caller-supplied
 * ArrayList that the adapter keeps by reference and never changes. The name comes from
 * licenseeInfo.getLicenseInfoName with the adapter's context, and the date is formatted as
 * day-month-year.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.Licenses;

public class LicensesListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Licenses> mLicenses;

    private static class LicensesViewHolder {
        TextView licenseNameTextView;
        TextView licenseDateTextView;
    }

    public LicensesListAdapter(Context context, ArrayList<Licenses> licenses) {
        mContext = context;
        mLicenses = licenses;
    }

    @Override
    public int getCount() {
        return mLicenses.size();
    }

    @Override
    public Licenses getItem(int ind) {
        return mLicenses.get(ind);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LicensesViewHolder viewHolder;
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()); //getting date

        Licenses currentLicense = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_licenses_sr03, parent, false);
            viewHolder = new LicensesViewHolder();
            viewHolder.licenseNameTextView = (TextView) convertView.findViewById(R.id.license_name_textview);
            viewHolder.licenseDateTextView = (TextView) convertView.findViewById(R.id.license_date_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LicensesViewHolder) convertView.getTag();
        }

        // The name is written on every bind, so recycled rows always show the current licensee.
        viewHolder.licenseNameTextView.setText(currentLicense.licenseeInfo.getLicenseInfoName(mContext));
        if (currentLicense.issueDate != 0) {
            // DateFormat.format(Object) accepts a number and treats it as epoch milliseconds. A
            // zero issueDate skips this call, leaving the date view's text as it was.
            viewHolder.licenseDateTextView.setText(dateFormat.format(currentLicense.issueDate));
        }

        return convertView;
    }
}
