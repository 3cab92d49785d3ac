/*
 * Shows one combined list: the license rows first, followed by every item of an optional services
 * adapter. Positions at or beyond the license count are shifted down by that count and handed to
 * the services adapter for both view type and view, so the two adapters share one list. License
 * rows have their own view type and show formatted dates. They hide the number, end date and
 * suspension fields when those values are missing, and the last license row drops its separator.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.License;

public class LicensesAdapter extends BaseAdapter {

    private Context mContext;
    private License [] mLicenses;
    private CabinetServicesAdapter mServicesAdapter;
    
    public LicensesAdapter(Context context, License[] licenses, CabinetServicesAdapter servicesAdapter) {
        mContext = context;
        // A null array becomes empty, so mLicenses.length can be read everywhere without a check.
        mLicenses = (licenses==null) ? new License[0] : licenses;
        mServicesAdapter = servicesAdapter;
    }

    @Override
    public int getCount() {
        // Without a services adapter only licenses are counted; with one, 3 licenses and 4
        // services give 7 rows.
        if(mServicesAdapter == null) {
            return (mLicenses == null) ? 0 : mLicenses.length;
        } else {
            return mLicenses.length + mServicesAdapter.getCount();
        }
    }

    @Override
    public License getItem(int ind) {
        return mLicenses[ind];
    }

    @Override
    public int getItemViewType(int position) {
        // positions after the licenses belong to the services adapter
        if(position > mLicenses.length-1) {
            // With 3 licenses, position 5 maps to service position 2.
            return mServicesAdapter.getItemViewType(position - mLicenses.length);
        }

        // License rows use type 2. Each type must stay below getViewTypeCount, so if the services
        // adapter uses types 0 and 1, the count is 3 and type 2 is free for licenses.
        return 2;
    }

    @Override
    public int getViewTypeCount() {
        if(mServicesAdapter == null) {
            return 1;
        }

        // One extra type for license rows on top of the services adapter's types.
        return 1 + mServicesAdapter.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(position > mLicenses.length-1) {
            // Service rows are built entirely by the services adapter, including reuse of
            // convertView, which the list only passes in for rows of the same view type.
            return mServicesAdapter.getView(position - mLicenses.length, convertView, parent);
        }

        License license = getItem(position);

        LicenseViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_license, parent, false);

            viewHolder = new LicenseViewHolder();
            viewHolder.licenseNumberTextView = (TextView) convertView.findViewById(R.id.license_number_textview);
            viewHolder.licenseNumberTitleTextView = (TextView) convertView.findViewById(R.id.title_license_number_textview);
            viewHolder.licenseNumberDivider = convertView.findViewById(R.id.divider_license_number);
            viewHolder.startDateTextView = (TextView) convertView.findViewById(R.id.start_date_textview);
            viewHolder.endDateTitleTextView = (TextView) convertView.findViewById(R.id.title_end_date);
            viewHolder.endDateTextView = (TextView) convertView.findViewById(R.id.end_date_textview);
            viewHolder.endDateDivider = convertView.findViewById(R.id.divider_end_date);
            viewHolder.activityTypeTextView = (TextView) convertView.findViewById(R.id.activity_type_textview);
            viewHolder.departmentTextView = (TextView) convertView.findViewById(R.id.department_textview);
            viewHolder.suspendDateTitleTextView = (TextView) convertView.findViewById(R.id.title_suspend_date);
            viewHolder.suspendDateTextView = (TextView) convertView.findViewById(R.id.suspend_date_textview);
            viewHolder.licenseInfoSeparator = convertView.findViewById(R.id.license_info_separator);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LicenseViewHolder) convertView.getTag();
        }

        // Dates are held as milliseconds since the epoch and shown as day-month-year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        if (license.globalUniqueNumber == null || license.globalUniqueNumber.isEmpty()) {
            viewHolder.licenseNumberTitleTextView.setVisibility(View.GONE);
            viewHolder.licenseNumberTextView.setVisibility(View.GONE);
            viewHolder.licenseNumberDivider.setVisibility(View.GONE);
        } else {
            viewHolder.licenseNumberTitleTextView.setVisibility(View.VISIBLE);
            viewHolder.licenseNumberTextView.setVisibility(View.VISIBLE);
            viewHolder.licenseNumberDivider.setVisibility(View.VISIBLE);
            viewHolder.licenseNumberTextView.setText(license.globalUniqueNumber);
        }
        String string;
        // A start date of 0 sets null text, which clears any value left from a recycled row; the
        // start field itself always stays visible.
        if (license.validityStartDate == 0) {
            string = null;
        } else {
            string = dateFormat.format(new Date(license.validityStartDate));
        }
        viewHolder.startDateTextView.setText(string);

        // End dates of 0 or below hide the end title, value and divider together.
        if (license.validityEndDate <= 0) {
            viewHolder.endDateTitleTextView.setVisibility(View.GONE);
            viewHolder.endDateTextView.setVisibility(View.GONE);
            viewHolder.endDateDivider.setVisibility(View.GONE);
        } else {
            viewHolder.endDateTitleTextView.setVisibility(View.VISIBLE);
            viewHolder.endDateTextView.setVisibility(View.VISIBLE);
            viewHolder.endDateDivider.setVisibility(View.VISIBLE);
            viewHolder.endDateTextView.setText(dateFormat.format(new Date(license.validityEndDate)));
        }

        // This is an exact, case-sensitive match on RU; anything else uses kkText.
        if (mContext.getString(R.string.language).equals("RU")) {
            viewHolder.activityTypeTextView.setText(license.activityType.ruText);
            viewHolder.departmentTextView.setText(license.licensiar.ruText);
        } else {
            viewHolder.activityTypeTextView.setText(license.activityType.kkText);
            viewHolder.departmentTextView.setText(license.licensiar.kkText);
        }

        if (license.suspendingStartDate > 0) {
            viewHolder.suspendDateTitleTextView.setVisibility(View.VISIBLE);
            viewHolder.suspendDateTextView.setVisibility(View.VISIBLE);
            viewHolder.suspendDateTextView.setText(dateFormat.format(new Date(license.suspendingStartDate)));
        } else {
            viewHolder.suspendDateTitleTextView.setVisibility(View.GONE);
            viewHolder.suspendDateTextView.setVisibility(View.GONE);
        }

        // Only the last license hides its separator; with 3 licenses that is position 2.
        if(position == mLicenses.length-1) {
            viewHolder.licenseInfoSeparator.setVisibility(View.GONE);
        } else {
            viewHolder.licenseInfoSeparator.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public boolean isService(int position) {
        return position > mLicenses.length;
    }
    
    public CatalogService getService(int position) {
        // Positions are offset by the license count, as in getView.
        return mServicesAdapter.getItem(position - mLicenses.length);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class LicenseViewHolder {
        TextView licenseNumberTextView, licenseNumberTitleTextView, startDateTextView, endDateTitleTextView,
                endDateTextView, activityTypeTextView, departmentTextView, suspendDateTitleTextView,
                suspendDateTextView;

        View licenseNumberDivider, endDateDivider, licenseInfoSeparator;
    }
}
