/*
 * Shows the total, used and free sizes of one electronic storage object handed in through the
 * fragment arguments. newInstance stores the object in the arguments bundle under
 * "electronicStorage", and onCreate reads it back. onCreateView binds the three text views, and
 * onViewCreated fills them with short, human-readable sizes. The total is not stored anywhere; it
 * is computed as used plus free.
 */
package kz.fentabex.egov.mgov.fragment.electronic_storage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.electronic_storage.ElectronicStorage;

public class ElectronicStorageInformationFragment extends BaseElectronicStorageFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "ElectronicStorage";

    private ElectronicStorage mElectronicStorage;
    private ViewFlipper mSwitcher;

    private TextView electronicStorageSizeTotal;
    private TextView electronicStorageSpaceUnavailable;
    private TextView electronicStorageSpaceFree;


    public ElectronicStorageInformationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless the fragment came from newInstance or was given arguments
        // another way, so creating it with the bare constructor fails here.
        mElectronicStorage = (ElectronicStorage) getArguments().getSerializable("electronicStorage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_electronic_storage_information, container, false);



        mSwitcher = (ViewFlipper) v.findViewById(R.id.viewFlipper1);

        electronicStorageSizeTotal = (TextView) v.findViewById(R.id.electronic_storage_size_total);
        electronicStorageSpaceFree = (TextView) v.findViewById(R.id.electronic_storage_space_free);
        electronicStorageSpaceUnavailable = (TextView) v.findViewById(R.id.electronic_storage_space_unavailable);

        // Always starts on the flipper's first child, so a recreated view does not keep an earlier
        // child.
        mSwitcher.setDisplayedChild(0);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the text view fields are already bound. For example, used =
        // 1,000 and free = 3,000 bytes give a total of 4,000 bytes, and the platform formatter
        // renders each value in a short unit form.
        electronicStorageSizeTotal.setText(Formatter.formatShortFileSize(getActivity(), mElectronicStorage.used + mElectronicStorage.free));
        electronicStorageSpaceUnavailable.setText(Formatter.formatShortFileSize(getActivity(), mElectronicStorage.used));
        electronicStorageSpaceFree.setText(Formatter.formatShortFileSize(getActivity(), mElectronicStorage.free));
    }

    public static ElectronicStorageInformationFragment newInstance(ElectronicStorage electronicStorage) {

        ElectronicStorageInformationFragment fragment = new ElectronicStorageInformationFragment();
        Bundle args = new Bundle();
        args.putSerializable("electronicStorage", electronicStorage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_electronic_storage);
    }
}
