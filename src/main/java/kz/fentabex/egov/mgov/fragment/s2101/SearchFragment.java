/*
 * Shows the list of ways to search for violations and opens the chosen search screen.
 * onViewCreated fills the list from R.array.violations_search_types; onStart shows the service
 * info dialog until a stored flag records that it was shown; onListItemClick passes the tapped
 * entry's label as the next screen's action bar title and pushes that screen onto the back stack.
 */
package kz.fentabex.egov.mgov.fragment.s2101;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.ViolationSearchTypeListAdapter;
import kz.fentabex.egov.mgov.components.CustomDialogServiceInfo;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.BaseListFragment;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class SearchFragment extends BaseListFragment {

    public static final String SERVICE_PREFIX = "P21.01";

    public static SearchFragment newInstance(Bundle extras) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        String[] mChoices = getResources().getStringArray(R.array.violations_search_types);

        setListAdapter(new ViolationSearchTypeListAdapter(getActivity(), mChoices));
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is stored right after show, so the dialog appears on the first start only, even
        // if it is dismissed at once.
        if (!SharedPreferencesUtils.serviceShowned(getActivity(), "P21.01_info_showned")) {
            showServiceInfoDialog();
        }
    }

    private void showServiceInfoDialog() {
        CustomDialogServiceInfo customDialogServiceInfo = new CustomDialogServiceInfo(
                getActivity(), "P21.01");
        customDialogServiceInfo.show();
        SharedPreferencesUtils.setServiceInfoShowned(getActivity(), "P21.01_info_showned", true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Bundle extras = new Bundle();
        // The tapped entry's label becomes the action bar title of the screen opened next.
        extras.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE,
                ((ViolationSearchTypeListAdapter)l.getAdapter()).getItem(position));

        BaseFragment fragment = null;

        // Position 0 opens IinSearchFragment and 1 opens NameFragment, so the order of
        // violations_search_types must match these cases.
        switch (position) {
            case 0: {
                fragment = IinSearchFragment.newInstance(extras);
                break;
            }
            case 1: {
                fragment = NameFragment.newInstance(extras);
                break;
            }
        }

        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.container, fragment).commit();
    }

    @Override
    public String getActionBarTitle() {
        // Title comes from the service registry entry for the P21_01 id rather than a string
        // resource.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.P21_01.get()).getName().toString();
    }
}
