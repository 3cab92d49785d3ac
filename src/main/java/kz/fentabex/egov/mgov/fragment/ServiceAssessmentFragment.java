/*
 * Shows the fixed assessment layout with no state or logic of its own; newInstance attaches an
 * empty argument bundle, and onCreateView only inflates the layout.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.fentabex.egov.mgov.R;

public class ServiceAssessmentFragment extends Fragment {

    public ServiceAssessmentFragment() {
    }

    public static ServiceAssessmentFragment newInstance() {
        ServiceAssessmentFragment fragment = new ServiceAssessmentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is returned as inflated, with no view lookups or listeners.
        View v = inflater.inflate(R.layout.fragment_assessment, container, false);
        return v;
    }
}
