/*
 * Shows one text view holding the service category segment passed to newInstance. The string
 * travels in the argument bundle, is read back in onCreate, and is set on the text view in
 * onCreateView, which runs after onCreate. The action bar title comes from a fixed string
 * resource.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

public class ServiceCategoriesFragment extends BaseFragment {
    /**
     * Stays null when the fragment has no arguments; onCreateView then sets null as the text.
     */
    private String mServiceCategorySegment;

    public ServiceCategoriesFragment() {

    }

    public static ServiceCategoriesFragment newInstance(String serviceCategorySegment) {
        Bundle args = new Bundle();
        args.putString(ExtrasUtils.EXTRA_SERVICE_CATEGORY_SEGMENT, serviceCategorySegment);

        ServiceCategoriesFragment fragment = new ServiceCategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.serviceCategoriesFragmentActionBarTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Constants.logMessage("ServiceCategoriesFragment");
        setHasOptionsMenu(true);

        Bundle data = getArguments();
        // A fragment created without newInstance has no bundle, so the field is left unset.
        if (data != null) {
            mServiceCategorySegment = data.getString(ExtrasUtils.EXTRA_SERVICE_CATEGORY_SEGMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_service_categories, container, false);
        final TextView textView = (TextView) v.findViewById(R.id.category_text_view);
        textView.setText(mServiceCategorySegment);

        return v;
    }

}
