/*
 * Shows one pharmacy from a search result: name, address, distance from the saved user location,
 * phone, total price, last update date and the medicines it stocks. onCreate copies the requested
 * medicine names onto the pharmacy's medicines before onCreateView builds the list from them. The
 * buttons dial the pharmacy, open the map screen with both positions, or pop the back stack to the
 * request form. The distance path and the map path both read the saved user location as
 * Gson-encoded JSON.
 */
package kz.fentabex.egov.mgov.fragment.sr08;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.NearbyActivity;
import kz.fentabex.egov.mgov.adapters.MedicineListAdapter;
import kz.fentabex.egov.mgov.fragment.BaseServiceFragment;
import kz.fentabex.egov.mgov.model.Coordinate;
import kz.fentabex.egov.mgov.model.LocationDate;
import kz.fentabex.egov.mgov.model.Medicine;
import kz.fentabex.egov.mgov.model.PharmacyData;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class PharmacyDetail extends BaseServiceFragment implements View.OnClickListener, MedicineListAdapter
        .MedicineListAdapterInterface {

    /**
     * Read from the arguments in onCreate. Its medicines array is changed in place when the
     * requested names are copied onto it.
     */
    private PharmacyData mPharmacy;
    private Button mPhoneButton, mShowOnMapButton, mRequestNew;
    private TextView mTotalMedicinesFound, mTotalAmount;
    private ListView mMedicinesListView;
    private TextView mAddressTextView, mDistanceTextView;
    private TextView mNameTextView;
    private TextView mLastUpdate;
    /**
     * Number of medicines the user asked for, shown next to the number this pharmacy has.
     */
    private int mTotalMedicinesRequested;
    private ArrayList<Medicine> mArrayListMedicines;

    public static PharmacyDetail newInstance(Bundle arguments, PharmacyData mPharmacyData, ArrayList<Medicine>
            medicines) {
        PharmacyDetail fragment = new PharmacyDetail();
        arguments.putSerializable(ExtrasUtils.EXTRA_DETAIL_ITEM, mPharmacyData);
        arguments.putSerializable(ExtrasUtils.EXTRA_MEDICINES, medicines);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPharmacy = (PharmacyData) getArguments().getSerializable(ExtrasUtils.EXTRA_DETAIL_ITEM);
        mArrayListMedicines = (ArrayList<Medicine>) getArguments().getSerializable(ExtrasUtils.EXTRA_MEDICINES);
        // The requested count is the size of the requested list, so three picked medicines give 3.
        mTotalMedicinesRequested = mArrayListMedicines.size();

        // For each found medicine, the inner loop stops at the first requested medicine whose id
        // matches under ==. A found medicine with no match keeps its own name.
        for (Medicine foundMedicine : mPharmacy.medicines) {
            for (Medicine requestedMedicine : mArrayListMedicines) {

                if (requestedMedicine.id == foundMedicine.id) {
                    foundMedicine.name = requestedMedicine.name;
                    break;
                }

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pharmacy_detail, container, false);
        mMedicinesListView = (ListView) rootView.findViewById(R.id.listViewMedicines);

        mMedicinesListView.setAdapter(new MedicineListAdapter(getActivity(), this, mPharmacy.medicines, mPharmacy
                .medicines.length, true, false));

        mNameTextView = (TextView) rootView.findViewById(R.id.name_textview);
        mNameTextView.setText(mPharmacy.name);

        mAddressTextView = (TextView) rootView.findViewById(R.id.address_textview);
        mAddressTextView.setText(mPharmacy.address);

        mDistanceTextView = (TextView) rootView.findViewById(R.id.distance_textview);
        mDistanceTextView.setText(getDistance(mPharmacy.coordinate));

        mTotalMedicinesFound = (TextView) rootView.findViewById(R.id.found_quantity_textview);
        // The found-quantity string receives two numbers, found then requested. A pharmacy
        // stocking 2 of 3 requested medicines gets 2 and 3.
        mTotalMedicinesFound.setText(String.format(getString(R.string.found_medicates_quantity), mPharmacy.medicines
                .length, mTotalMedicinesRequested));
        mTotalAmount = (TextView) rootView.findViewById(R.id.total_amount_textview);
        mTotalAmount.setText(mPharmacy.summaryPrice);
        mPhoneButton = (Button) rootView.findViewById(R.id.phone_button);
        mPhoneButton.setText(mPharmacy.telephone);

        mShowOnMapButton = (Button) rootView.findViewById(R.id.show_on_map);

        mLastUpdate = (TextView) rootView.findViewById(R.id.last_update_date);
        // The update date is rendered with the pattern dd-MM-yyyy: day, month, then four-digit
        // year.
        mLastUpdate.setText(DateUtils.getFormattedDate(mPharmacy.updateDate, "dd-MM-yyyy"));

        mPhoneButton.setOnClickListener(this);
        mShowOnMapButton.setOnClickListener(this);

        mRequestNew = (Button) rootView.findViewById(R.id.new_request);
        mRequestNew.setOnClickListener(this);
        return rootView;
    }

    /**
     * Returns the location-unavailable text when the pharmacy lacks a latitude or longitude or no
     * user location is saved, and otherwise a readable distance. Location.distanceBetween writes
     * the metres into distance[0] and the bearings into the other two slots. Coordinate strings
     * are trimmed first; one that is not a number throws NumberFormatException.
     */
    private String getDistance(Coordinate coordinate) {

        if (coordinate == null || coordinate.latitude == null || coordinate.longitude == null || TextUtils.isEmpty
                (SharedPreferencesUtils.getLocationDate(getActivity()))) {

            return getActivity().getString(R.string.location_unavailable);

        } else {

            String location = SharedPreferencesUtils.getLocationDate(getActivity());

            LocationDate masterLoc = new Gson().fromJson(location, LocationDate.class);

            float distance[] = new float[3];
            if (masterLoc != null) {

                Location.distanceBetween(masterLoc.latitude, masterLoc.longitude, Double.parseDouble(coordinate
                        .latitude.trim()), Double.parseDouble(coordinate.longitude.trim()), distance);
            }

            // Distances up to and including 1000 m are shown in metres, so 850 gives the metres
            // string with 850.0. Anything longer is divided by 1000, so 2500 gives 2.5 in the
            // kilometres string.
            if (distance[0] <= 1000) {
                return String.format(getActivity().getString(R.string.distance_in_meters), distance[0]);
            } else {
                return String.format(getActivity().getString(R.string.distance_in_kms), distance[0] / 1000);
            }


        }

    }


    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_08.get();
    }

    @Override
    public void onClick(View v) {

        // Dispatches the three buttons by view id; clicks from any other view are ignored.
        switch (v.getId()) {

            case R.id.phone_button: {

                callPharmacy();
                break;
            }
            case R.id.show_on_map: {

                showOnMap();
                break;
            }
            case R.id.new_request: {

                newRequest();
                break;
            }

        }
    }

    /**
     * Required by MedicineListAdapterInterface; changes the adapter reports on this screen are
     * ignored.
     */
    @Override
    public void contentChanged(Medicine medicine, int type) {

    }


    private void newRequest() {

        // Pops every entry down to and including the one RequestFragment added under
        // CheckPharmacies' class name. This removes both the pharmacy list and this screen, so the
        // request form shows again.
        getActivity().getSupportFragmentManager()
                .popBackStack(CheckPharmacies.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    private void callPharmacy() {
        // ACTION_DIAL opens the dialer with the number filled in instead of placing the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mPharmacy.telephone));
        startActivity(intent);
    }

    private void showOnMap() {

        // Same guard as getDistance, but a missing position shows a toast instead of text.
        if (mPharmacy.coordinate == null || mPharmacy.coordinate.latitude == null || mPharmacy.coordinate.longitude == null || TextUtils.isEmpty
                (SharedPreferencesUtils.getLocationDate(getActivity()))) {

            Toast.makeText(getActivity(), getString(R.string.coordinates_unavailable), Toast.LENGTH_LONG).show();

        } else {
            String location = SharedPreferencesUtils.getLocationDate(getActivity());

            LocationDate masterLoc = new Gson().fromJson(location, LocationDate.class);

            // Both positions go to NearbyActivity as two-element arrays ordered latitude then
            // longitude, with the address and the PHARMACY marker type.
            double[] pharmacyCoordinates = new double[]{Double.parseDouble(mPharmacy.coordinate.latitude),
                    Double.parseDouble(mPharmacy.coordinate.longitude)};

            double[] userCoordinates = new double[]{masterLoc.latitude,
                    masterLoc.longitude};

            Intent nearby = new Intent(getActivity(), NearbyActivity.class);
            nearby.putExtra(ExtrasUtils.EXTRA_MARKER_ADDRESS, mPharmacy.address);
            nearby.putExtra(ExtrasUtils.EXTRA_MARKER_LAT_LNG, pharmacyCoordinates);
            nearby.putExtra(ExtrasUtils.EXTRA_USER_MARKER_LAT_LNG, userCoordinates);
            nearby.putExtra(ExtrasUtils.EXTRA_MARKER_TYPE, "PHARMACY");
            getActivity().startActivity(nearby);
        }

    }
}
