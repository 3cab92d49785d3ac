/*
 * Shows the top-level service groups in a grid and opens the chosen one. onCreateView makes this
 * fragment the grid's click listener, and onStart rebuilds the adapter from ServiceListManager
 * each time the fragment starts. onResume clears the tap guard and, until the welcome screen is
 * marked as shown, schedules it. A tap maps the item id back to the group's index and parses its
 * subcategories. Groups 13, 1, 0 and 14 then have their services parsed and open directly; other
 * groups open ServiceGroupSectionsFragment.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.WelcomeScreenActivity;
import kz.fentabex.egov.mgov.adapters.ServiceGroupsGridAdapter;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.model.CatalogCategory;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class ServiceGroupsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView mMainView;
    /**
     * Set once a tap has navigated; cleared in onCreate and onResume, so the grid accepts taps
     * again when the user comes back.
     */
    private boolean mIconWasPressed;

    /**
     * Builds the fragment with groupType stored under EXTRA_GROUP_TYPE in its arguments.
     */
    public static ServiceGroupsFragment newInstance(int groupType) {
        ServiceGroupsFragment nServiceGroupsFragment = new ServiceGroupsFragment();

        Bundle extras = new Bundle();
        extras.putInt(ExtrasUtils.EXTRA_GROUP_TYPE, groupType);
        nServiceGroupsFragment.setArguments(extras);

        return nServiceGroupsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIconWasPressed = false;
        Constants.logMessage("ServiceGroupsFragment");

    }

    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_service_groups, container, false);
        mMainView = (GridView) rootView.findViewById(R.id.gridview);
        mMainView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onStart () {
        super.onStart();
        // Built in onStart rather than onCreateView, so the grid follows the current guest state
        // each time the fragment starts.
        initServiceGroupsGridAdapter();
    }

    @Override
    public void onResume () {
        super.onResume();
        mIconWasPressed = false;

        if (!SharedPreferencesUtils.isWelcomeScreenShown(getActivity()))
            welcomeScreenDialog();

    }
    public void welcomeScreenDialog() {
        // Waits 100 ms so the grid has laid out its children; the screen position of the third
        // child's icon is then passed to WelcomeScreenActivity. If that child or icon does not
        // exist yet, nothing starts and the check repeats on the next onResume.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                if (mMainView != null) {
                    if (mMainView.getChildAt(2) != null &&
                            mMainView.getChildAt(2).findViewById(R.id.ivGroupIcon) != null) {
                        View viewForWelcomeScreenDialog = mMainView.getChildAt(2).findViewById(R.id.ivGroupIcon);
                        int[] location = new int[2];
                        viewForWelcomeScreenDialog.getLocationOnScreen(location);
                        Intent intent = new Intent(getActivity(), WelcomeScreenActivity.class);
                        // NO_HISTORY keeps the welcome activity off the back stack once the user
                        // leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.putExtra(ExtrasUtils.EXTRA_COORDINATES, location);
                        startActivity(intent);
                    }
                }
            }
        }, 100);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void initServiceGroupsGridAdapter () {
        ServiceGroupsGridAdapter adapter = new ServiceGroupsGridAdapter(
                getActivity(),
                ServiceListManager.
                        getInstance(getActivity()).
                        getServiceGroups()
        );

        // Guests see every group; for anyone else the adapter drops the entry with id 0.
        if (SharedPreferencesUtils.getLoggedAsGuest(getActivity()) == true) {
        } else {
            adapter.removeSectionByID(0);
        }

        mMainView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mIconWasPressed) return;
            {
                int position2 = 0;
                // The grid position can differ from the index in getServiceGroups() once an entry
                // is removed, so the index is found by matching the item id against each group's
                // id. If none matches, the grid position is used as it is.
                for (CatalogCategory section : ServiceListManager.getInstance(getActivity()).getServiceGroups()) {
                    if (section.getId() == id) {
                        position = position2;
                        break;
                    }
                    position2++;
                }
                CatalogCategory nServiceGroup = ServiceListManager.getInstance(getActivity()).getServiceGroups().get(position);

                if (!nServiceGroup.isEnabled()) {
                    CustomDialog dialog = new CustomDialog(getActivity(), 2);
                    dialog.setTitle(R.string.service_unavailable);
                    dialog.setMessage(R.string.service_unavailable_message);
                    dialog.show();
                    return;
                } else {
                    try {
                        // Subcategories are parsed for every enabled group before either route;
                        // failures are printed and navigation continues.
                        ServiceListManager.getInstance(getActivity()).parseSubCategories(getActivity(), position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Fragment fragment;
                    // These group ids skip the sections screen: services are parsed for section 0
                    // and the services list opens directly.
                    if (nServiceGroup.getId() == 13 ||
                            nServiceGroup.getId() == 1 ||
                            nServiceGroup.getId() == 0 ||
                            nServiceGroup.getId() == 14) {
                        try {
                            ServiceListManager.getInstance(getActivity()).parseServices(getActivity(), position, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fragment = ServicesFragment.newInstance(nServiceGroup.getId(), 0);
                    } else {
                        // Other groups go to the sections screen, which reads this id in its
                        // onCreate.
                        Bundle extras = new Bundle();
                        extras.putInt(ExtrasUtils.EXTRA_SERVICE_GROUP_ID, nServiceGroup.getId());

                        fragment = new ServiceGroupSectionsFragment();
                        fragment.setArguments(extras);
                    }

                    // Both routes replace the shared container with the same animations and a
                    // back-stack entry, so Back returns to the grid.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .replace(R.id.fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        // Reached after any tap on an enabled group that got past the guard.
        mIconWasPressed = true;
    }

    @Override
    public String getActionBarTitle () {
        return getString(R.string.serviceGroupsFragmentActionBarTitle);
    }
}
