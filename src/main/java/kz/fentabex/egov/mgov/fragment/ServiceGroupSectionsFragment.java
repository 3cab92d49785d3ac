/*
 * Shows the sections of one service group as a list under a header with the group's name,
 * description and large icon, and sends a tap on a section to the next screen. onCreate reads the
 * group id from the arguments, and onCreateView builds the header and adapter for that id from the
 * ServiceListManager singleton. onActivityCreated attaches the click listener, so onCreateView
 * must have run first for mServiceList to be set. A tap on an enabled section first has
 * ServiceListManager parse that section's services by group index and section index. It then opens
 * the Enbek list, prompts a guest to log in, or opens ServicesFragment; a disabled section shows
 * an unavailable dialog.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.adapters.ServiceGroupSectionsAdapter;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.ENBEK_MGOV.EnbekServicesListFragment;
import kz.fentabex.egov.mgov.model.CatalogCategory;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.CatalogSubCategory;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.NotLoggedUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class ServiceGroupSectionsFragment extends BaseFragment{
    private ListView mServiceList;
    /**
     * Group id taken from the arguments; stays 0 when there are no arguments or the key is absent.
     */
    private int mServiceGroupId;

    private ServiceGroupSectionsAdapter mAdapter;
    /**
     * Stops a second tap from being handled after one has already started navigation; it is
     * cleared only when onCreateView rebuilds the view.
     */
    private boolean mIconWasPressed;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.logMessage("ServiceGroupSectionsFragment");
        Bundle arguments = getArguments();

        if (arguments != null) {
            mServiceGroupId = arguments.getInt(ExtrasUtils.EXTRA_SERVICE_GROUP_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id must match a group known to ServiceListManager, because the result is used below
        // without a null check.
        CatalogCategory nServiceGroup = ServiceListManager.
                getInstance(getActivity()).
                getServiceGroupById(mServiceGroupId);

        View v = inflater.inflate(R.layout.services_group_sections, container ,false);
        mServiceList = (ListView)v.findViewById(R.id.lvServiceList);
        mServiceList.setTextFilterEnabled(true);

        // The header is inflated against the list so its layout params fit, but it is not
        // attached; addHeaderView then places it at list position 0, shifting every section down
        // by one.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.group_sections_header, mServiceList, false);
        ((TextView) header.findViewById(R.id.description_textview)).setText(getString(nServiceGroup.getDescription()));
        ((TextView) header.findViewById(R.id.tvServiceName)).setText(nServiceGroup.getName().toString());
        ((ImageView) header.findViewById(R.id.ivServiceGroupIcon)).setImageResource(nServiceGroup.getLargeIcon(getActivity()));
        // The header is added without data, so tapping it yields a null item, which the click
        // handler ignores.
        mServiceList.addHeaderView(header);

        mAdapter = new ServiceGroupSectionsAdapter(getActivity(), nServiceGroup);
        mServiceList.setAdapter(mAdapter);

        // Resetting here lets a freshly built view, for example one restored from the back stack,
        // accept taps again.
        mIconWasPressed = false;

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        mServiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition already allows for the header, so this is the section itself;
                // only the raw position is off by one.
                CatalogSubCategory nSection = (CatalogSubCategory)parent.getItemAtPosition(position);
                if (nSection != null && !mIconWasPressed) {
                    if(nSection.isEnabled()) {
                        // Index of the current group within getServiceGroups(), found by a linear
                        // scan on id; it stays -1 if no group matches.
                        int position2 = -1;
                        for (int i = 0; i < ServiceListManager.getInstance(getActivity()).getServiceGroups().size(); i++) {
                            if (ServiceListManager.getInstance(getActivity()).getServiceGroups().get(i).getId() ==
                                    mServiceGroupId) {
                                position2 = i;
                                break;
                            }
                        }
                        // Replaces the list position with the section's index in the group's own
                        // section list, matched on the adapter item id. For example, list position
                        // 3 whose id equals the third section's id becomes 2. If no id matches,
                        // position keeps its list value.
                        int i = 0;
                        for (CatalogSubCategory mSection : ServiceListManager.getInstance(getActivity()).getServiceGroupById(mServiceGroupId).getSections()) {
                            if (mSection.getId() == id) {
                                position = i;
                                break;
                            }
                            i++;
                        }
                        // Runs before any navigation so the next screen finds the services parsed;
                        // an IOException is only printed and navigation still goes ahead.
                        try {
                            ServiceListManager.getInstance(getActivity()).parseServices(getActivity(), position2, position);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Section id 312 takes its own route, chosen by whether the user is logged
                        // in as a guest.
                        if (nSection.getId() == 312) {
                            if (SharedPreferencesUtils.getLoggedAsGuest(getActivity()) == true ) {

                                Constants.logMessage("logged guest");
                                // to login
                                if (getActivity() instanceof HomeActivity) {
                                    // Only when the host is a HomeActivity, a CatalogService
                                    // carrying just the id "ENBEK_MGOV" is stored on it before the
                                    // login prompt is shown.
                                    CatalogService service = new CatalogService();
                                    service.setId("ENBEK_MGOV");
                                    ((HomeActivity) getActivity()).mTempService = service;
                                }

                                // Shows the not-logged-in alert with the same id, the number 20,
                                // the Enbek info text and the section name.
                                NotLoggedUtils.ShowAlertNotLogged(getActivity(), "ENBEK_MGOV", 20, ServiceListManager.getEnbekInfo(getContext()).toString(), nSection.getName().toString());
                            } else {

                                Constants.logMessage("logged user");
                                // Logged-in users go straight to the Enbek services list for this
                                // group and section, put on the back stack so Back returns here.
                                EnbekServicesListFragment fragment = EnbekServicesListFragment.newInstance(mServiceGroupId, nSection.getId());
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                                        .replace(R.id.fragment_container, fragment)
                                        .addToBackStack(null)
                                        .commit();
                            }
                        } else {
                            openServiceFragment(nSection);
                        }
                        } else {
                            // A disabled section shows a dialog and returns before mIconWasPressed
                            // is set, so the user can still tap other sections.
                            CustomDialog dialog = new CustomDialog(getActivity(), 2);
                            dialog.setTitle(R.string.service_unavailable);
                            dialog.setMessage(R.string.service_unavailable_message);
                            dialog.show();
                            return;
                        }
                    // Set after every non-null tap on an enabled section.
                    mIconWasPressed = true;
                }
            }
        });
    }

    /**
     * Replaces the shared fragment container with the services list for this group and section,
     * using the same animations and back-stack entry as the other routes.
     */
    private void openServiceFragment(CatalogSubCategory nSection) {
        ServicesFragment fragment = ServicesFragment.newInstance(mServiceGroupId, nSection.getId());
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.serviceGroupSectionsFragmentActionBarTitle);
    }
}
