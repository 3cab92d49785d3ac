/*
 * Displays the organizations from a search as a list and reacts to a pick. onCreate reads the
 * service prefix, the advanced-search flag and the SearchedOrganization array from the arguments.
 * onCreateView copies the array into the adapter and shows the no_entities view when the list is
 * empty. The prefix and the flag are not used on this screen except to name the action bar and to
 * be passed on, along with the picked BIN, to the next fragment.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.OrganizationsListAdapter;
import kz.fentabex.egov.mgov.model.SearchedOrganization;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

/**
 * Lists organizations from a search. Picking one clears the back stack down to the service's first
 * screen and shows a BinSearchFragment for that BIN.
 */
public class OrganizationsSearchResultFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private String mServicePrefix;
    private ListView mDataListView;
    private OrganizationsListAdapter mEntitiesListAdapter;
    /**
     * This flag only travels through to BinSearchFragment.newInstance.
     */
    private boolean mHasAdvancedSearch;
    private SearchedOrganization[] mOrganizations;

    public static OrganizationsSearchResultFragment newInstance(String serviceId, boolean hasAdvancedSearch, SearchedOrganization[] organizations) {
        OrganizationsSearchResultFragment fragment = new OrganizationsSearchResultFragment();
        Bundle args = new Bundle();
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, serviceId);
        args.putBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH, hasAdvancedSearch);
        args.putSerializable(ExtrasUtils.EXTRA_DETAILS, organizations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mHasAdvancedSearch = getArguments().getBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH);
        mOrganizations = (SearchedOrganization[]) getArguments().getSerializable(ExtrasUtils.EXTRA_DETAILS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mEntitiesListAdapter = new OrganizationsListAdapter(getActivity());
        View v = inflater.inflate(R.layout.fragment_service_30_11_search_result, container, false);
        // The array is copied into a new ArrayList so the adapter gets a resizable list of its
        // own; the array itself must not be null.
        mEntitiesListAdapter.setData(new ArrayList<SearchedOrganization>(Arrays.asList(mOrganizations)));
        mDataListView = (ListView) v.findViewById(android.R.id.list);
        mDataListView.setAdapter(mEntitiesListAdapter);
        mDataListView.setOnItemClickListener(this);
        // With an empty array the ListView hides itself and shows the no_entities view instead.
        mDataListView.setEmptyView(v.findViewById(R.id.no_entities));
        return v;
    }

    @Override
    public String getActionBarTitle() {
        return ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix).getName().toString();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The adapter returns the item at the clicked position, which is expected to be a
        // SearchedOrganization.
        SearchedOrganization searchedEntity = (SearchedOrganization) adapterView.getItemAtPosition(position);
        // Popping down to the first entry (the service's own screen) removes the search screens, so
        // Back cannot return to them; the stack never empties, which would close the service.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Flag 0, not POP_BACK_STACK_INCLUSIVE, keeps entry 0 itself. getBackStackEntryAt(0)
        // requires the stack to hold at least one entry when an item is clicked.
        fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), 0);
        // Only the picked organization's BIN is passed on, together with the prefix and the
        // advanced-search flag.
        Fragment fragment = BinSearchFragment.newInstance(mServicePrefix, mHasAdvancedSearch, searchedEntity.bin);
        // The replace is committed without addToBackStack, so the stack stays at the single entry
        // kept above.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }
}
