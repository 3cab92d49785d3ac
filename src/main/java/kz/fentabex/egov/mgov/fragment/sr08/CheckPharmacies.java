/*
 * Shows the pharmacies returned by a medicine search as a list and opens a detail screen for the
 * one the user taps. newInstance stores the search result, the requested medicine count and the
 * requested medicines in the arguments. onCreateView reads them back to build the adapter, and a
 * tap passes the same arguments bundle on to PharmacyDetail together with the tapped pharmacy.
 */
package kz.fentabex.egov.mgov.fragment.sr08;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.PharmaciesAdapter;
import kz.fentabex.egov.mgov.fragment.BaseServiceFragment;
import kz.fentabex.egov.mgov.model.Medicine;
import kz.fentabex.egov.mgov.model.PharmacyData;
import kz.fentabex.egov.mgov.model.PharmacyMedicine;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class CheckPharmacies extends BaseServiceFragment {

    private ListView mListViewPharmacies;

    /**
     * Writes the three extras into the caller's Bundle itself, so the keys stay on whatever bundle
     * the caller passed in. putSerializable boxes totalMedicines to an Integer, and onCreateView
     * reads it back with getInt.
     */
    public static CheckPharmacies newInstance(Bundle arguments, PharmacyMedicine markers, int totalMedicines,
                                              ArrayList<Medicine> medicines) {
        CheckPharmacies fragment = new CheckPharmacies();
        arguments.putSerializable(ExtrasUtils.EXTRA_MARKERS_PHARMACIES, markers);
        arguments.putSerializable(ExtrasUtils.EXTRA_TOTAL_MEDICINES, totalMedicines);
        arguments.putSerializable(ExtrasUtils.EXTRA_MEDICINES, medicines);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_service_sr_08_check_pharmacies, container, false);

        PharmacyMedicine markers = (PharmacyMedicine) getArguments().getSerializable(ExtrasUtils.EXTRA_MARKERS_PHARMACIES);

        mListViewPharmacies = (ListView) rootView.findViewById(R.id.listViewPharmacies);

        // The adapter gets the pharmacies array and the number of medicines requested.
        // RequestFragment sets that number from its own adapter count.
        mListViewPharmacies.setAdapter(new PharmaciesAdapter(getActivity(), markers.pharmacies,
                getArguments().getInt(ExtrasUtils.EXTRA_TOTAL_MEDICINES)));

        // When the pharmacies array is empty, the list is hidden and the no-pharmacies view is
        // shown instead.
        mListViewPharmacies.setEmptyView(rootView.findViewById(R.id.no_pharmacies_found));
        mListViewPharmacies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The same arguments bundle is handed on, so the detail screen also finds the
                // requested medicines stored there under EXTRA_MEDICINES.
                PharmacyDetail fragment = PharmacyDetail.newInstance(getArguments(),
                        (PharmacyData) parent.getItemAtPosition(position), (ArrayList<Medicine>) getArguments().
                                getSerializable(ExtrasUtils.EXTRA_MEDICINES));

                // Replacing the container and adding the transaction to the back stack makes Back
                // return to this list.
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(PharmacyDetail.class.getName())
                        .commit();
            }
        });

        return rootView;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_08.get();
    }

}
