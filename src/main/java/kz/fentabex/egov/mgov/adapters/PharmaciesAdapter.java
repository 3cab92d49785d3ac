/*
 * Lists pharmacies, one row each, with the summary price and the tenge label, the pharmacy name,
 * its first medicine, how many of the requested medicines it has, and its distance from the user.
 * The array and the requested total are fixed at construction. Distance is worked out per row from
 * the last location saved as JSON in shared preferences. A row shows the location-unavailable text
 * when the pharmacy lacks coordinates or no location has been saved.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.Coordinate;
import kz.fentabex.egov.mgov.model.LocationDate;
import kz.fentabex.egov.mgov.model.PharmacyData;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class PharmaciesAdapter extends BaseAdapter {
    private Context mContext;
    private PharmacyData[] mPharmacies;
    /**
     * Number of medicines asked for, shown as the denominator next to each pharmacy's found count.
     */
    private int mTotalMedicines;

    /**
     * Caches a row's text views in the view's tag, so recycled rows skip the findViewById lookups.
     */
    private class PharmaciesHolder {
        TextView pharmacyName;
        TextView medicineName;
        TextView amount;
        TextView distance;
        TextView foundQuantity;
    }

    public PharmaciesAdapter(Context c, PharmacyData[] pharmacies, int totalMedicines) {
        mContext     = c;
        mPharmacies = pharmacies;
        mTotalMedicines = totalMedicines;
    }

    @Override
    public int getCount() {
        return mPharmacies.length;
    }

    public PharmacyData getItem(int i) {
        return mPharmacies[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PharmacyData pharmacy             = getItem(i);
        PharmaciesHolder pharmaciesHolder = null;

        if (view == null) {
            pharmaciesHolder = new PharmaciesHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.row_pharmacie, viewGroup, false);

            pharmaciesHolder.amount = (TextView) view.findViewById(R.id.text_view_amount);
            pharmaciesHolder.pharmacyName = (TextView) view.findViewById(R.id.text_view_pharmacy_name);
            pharmaciesHolder.distance = (TextView) view.findViewById(R.id.text_view_pharmacie_distance);
            pharmaciesHolder.foundQuantity = (TextView) view.findViewById(R.id.found_quantity_textview);
            pharmaciesHolder.medicineName = (TextView) view.findViewById(R.id.text_view_medicine_name);

            view.setTag(pharmaciesHolder);
        } else {
            pharmaciesHolder = (PharmaciesHolder) view.getTag();
        }


        pharmaciesHolder.amount.setText(pharmacy.summaryPrice + " " + mContext.getString(R.string.tenge));
        pharmaciesHolder.pharmacyName.setText(pharmacy.name);
        pharmaciesHolder.distance.setText(getDistance(pharmacy.coordinate));
        // found_medicates_quantity is filled with this pharmacy's medicine count and the requested
        // total, for example 2 and 3.
        pharmaciesHolder.foundQuantity.setText(String.format(mContext.getString(R.string.found_medicates_quantity), pharmacy.medicines.length, mTotalMedicines));
        // Each pharmacy must hold at least one medicine, since element 0 is read without a length
        // check.
        pharmaciesHolder.medicineName.setText(pharmacy.medicines[0].name);

        return view;
    }

    /**
     * Returns a formatted distance string. The pharmacy's coordinates arrive as strings and are
     * trimmed and parsed as doubles, and the user's position is the LocationDate decoded from
     * shared preferences.
     */
    private String getDistance(Coordinate coordinate) {
        if (null != coordinate && null != coordinate.latitude && null != coordinate.longitude) {
            // Distance
            String locationDateStr = SharedPreferencesUtils.getLocationDate(mContext);
            if (TextUtils.isEmpty(locationDateStr)) {
                return mContext.getString(R.string.location_unavailable);
            }
            Gson gson = new Gson();
            LocationDate createdLocationDate = gson.fromJson(locationDateStr, LocationDate.class);

            // distanceBetween writes the distance in meters to element 0 and bearings to the other
            // elements. If the stored JSON decodes to null, the array stays zero and the meters
            // branch is taken.
            float[] distance = new float[3];
            if (createdLocationDate != null) {
                Location.distanceBetween(createdLocationDate.latitude, createdLocationDate.longitude, Double.parseDouble(coordinate.latitude.trim()), Double.parseDouble(coordinate.longitude.trim()), distance);
            }
            // Up to 1000 m the value is shown in meters and beyond that in kilometers: 850 m
            // passes 850.0 to distance_in_meters, and 2500 m passes 2.5 to distance_in_kms.
            if (distance[0] <= 1000) {
                return String.format(mContext.getString(R.string.distance_in_meters), distance[0]);
            } else {
                return String.format(mContext.getString(R.string.distance_in_kms), distance[0] / 1000);
            }
        } else {
            return mContext.getString(R.string.location_unavailable);
        }
    }
}
