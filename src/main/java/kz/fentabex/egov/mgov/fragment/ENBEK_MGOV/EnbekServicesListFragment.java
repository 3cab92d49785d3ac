/*
 * Shows the services of one catalog section inside a group, with three toggle buttons that filter
 * the list to service, payment or information entries. Shared state is the adapter, the three
 * buttons and one progress dialog. When the section id is 312 and the list number is 0, the
 * adapter is filled with CatalogEnbekService items instead. These come from the Contract cache if
 * it has any. Otherwise a network chain runs: user profile, then request body, then email, then
 * the service list. Every failure along that chain dismisses the dialog, shows an unavailable
 * message and navigates back.
 */
package kz.fentabex.egov.mgov.fragment.ENBEK_MGOV;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseEnbekActivity;
import kz.fentabex.egov.mgov.activity.EmptyServiceActivity;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.adapters.ServicesAdapter;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.CustomDialogServiceInfo;
import kz.fentabex.egov.mgov.exceptions.ServiceNotImplementedException;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.EnbekData;
import kz.fentabex.egov.mgov.logic.personal_dossie.UserData;
import kz.fentabex.egov.mgov.model.CatalogCategory;
import kz.fentabex.egov.mgov.model.CatalogEnbekService;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.CatalogSubCategory;
import kz.fentabex.egov.mgov.model.EmailModel;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.provider.Contract;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.NotLoggedUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the info icon and the three filter buttons; list item clicks
 * are wired separately in onActivityCreated.
 */
public class EnbekServicesListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code passed to NotLoggedUtils.ShowAlertNotLogged when a guest opens a service that
     * needs login.
     */
    private static final int START_SERVICE = 20;
    private int mServiceGroupId;
    private int mServiceSectionId;
    private CatalogCategory group;
    private ListView mServiceList;
    private ServicesAdapter mAdapter;
    private Button mServicesButton;
    private Button mPaymentsButton;
    private Button mInformationButton;
    /**
     * Read from the arguments, but newInstance does not put this key, so with that factory it
     * keeps the default 0.
     */
    private int mServiceListNumber;
    private ImageView openServiceInfo;
    /**
     * Created only in the network branch of onCreateView; each callback of the load chain
     * dismisses it if it is still showing.
     */
    private ProgressDialog waitingProgress;

    /**
     * The second parameter is the section id; it is stored under EXTRA_SERVICE_SECTION_ID and read
     * back in onCreate.
     */
    public static EnbekServicesListFragment newInstance(int serviceGroupId, int mServiceSectionId) {
        EnbekServicesListFragment fragment = new EnbekServicesListFragment();
        Bundle args = new Bundle();
        args.putInt(ExtrasUtils.EXTRA_SERVICE_GROUP_ID, serviceGroupId);
        args.putInt(ExtrasUtils.EXTRA_SERVICE_SECTION_ID, mServiceSectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.logMessage("EnbekServicesListFragment");
        Bundle args = getArguments();

        if (args != null) {
            // Missing keys fall back to 0.
            mServiceGroupId = args.getInt(ExtrasUtils.EXTRA_SERVICE_GROUP_ID, 0);
            mServiceSectionId = args.getInt(ExtrasUtils.EXTRA_SERVICE_SECTION_ID, 0);
            mServiceListNumber = args.getInt(ExtrasUtils.EXTRA_SERVICE_LIST_NUMBER, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        group = ServiceListManager.getInstance(
                getContext()).getServiceGroupById(mServiceGroupId);

        // The section can be null; the button setup and the subtitle below are skipped in that
        // case.
        final CatalogSubCategory section = group
                .getSectionById(mServiceSectionId);

        Constants.logMessage("section " + mServiceGroupId);
        mAdapter = new ServicesAdapter(getContext(), mServiceGroupId,
                mServiceSectionId, section);

        View view = inflater.inflate(R.layout.fragment_enbek_services_list, container, false);

        TextView empty = (TextView) view.findViewById(R.id.tvEmptyList);

        mServiceList = (ListView) view.findViewById(R.id.lvServiceList);
        mServicesButton = (Button) view.findViewById(R.id.services_button);
        mPaymentsButton = (Button) view.findViewById(R.id.payments_button);
        mInformationButton = (Button) view.findViewById(R.id.information_button);

        openServiceInfo = (ImageView) view.findViewById(R.id.imageViewOpenServiceInfo);

        openServiceInfo.setOnClickListener(this);

        mServiceList.setTextFilterEnabled(true);
        mServiceList.setAdapter(mAdapter);

        // The first category with a non-zero count becomes selected and sets the filter. For
        // counts services 0, payments 3, information 5: services is disabled, payments is selected
        // with filter "payment", and information is enabled but not selected.
        if (section != null) {

            // The label puts the count above the title on two lines, e.g. "4" then the services
            // title.
            mServicesButton.setText(String.format("%d\n%s", section.getServiceLength(),
                    getString(R.string.title_services)));
            mServicesButton.setOnClickListener(this);

            if (section.getServiceLength() == 0) {
                mServicesButton.setEnabled(false);
            } else {
                mServicesButton.setSelected(true);
                mAdapter.getFilter().filter("service");
            }

            mPaymentsButton.setText(String.format("%d\n%s", section.getPaymentLength(),
                    getString(R.string.payments)));
            mPaymentsButton.setOnClickListener(this);

            if (section.getPaymentLength() == 0) {
                mPaymentsButton.setEnabled(false);
            } else {
                // Payments is selected only when services was not, so exactly one button ends up
                // selected whenever any count is non-zero.
                if (!mServicesButton.isSelected()) {
                    mPaymentsButton.setSelected(true);
                    mAdapter.getFilter().filter("payment");
                }
            }

            mInformationButton.setText(String.format("%d\n%s", section.getInformationLength(),
                    getString(R.string.information)));
            mInformationButton.setOnClickListener(this);

            if (section.getInformationLength() == 0) {
                mInformationButton.setEnabled(false);
            } else {
                if (!mServicesButton.isSelected() && !mPaymentsButton.isSelected()) {
                    mInformationButton.setSelected(true);
                    mAdapter.getFilter().filter("help");
                }
            }
        }

        getResources().getStringArray(R.array.service_types_filter);
        final ImageView image = (ImageView) view.findViewById(R.id.service_image);
        image.setImageResource(group.getDetailsIcon(getActivity()));

        TextView sectionName = (TextView) view.findViewById(R.id.tvServiceName);
        sectionName.setText(group.getName().toString());

        ImageView subSectionIcon = (ImageView) view.findViewById(R.id.sub_title_icon);
        subSectionIcon.setImageResource(group.getListCircleIcon(getActivity()));

        TextView subSectionName = (TextView) view.findViewById(R.id.sub_title_textview);
        if (section != null) {
            subSectionName.setText(section.getName().toString());
        }
        // This branch replaces the section's content with CatalogEnbekService items, and it also
        // resets the services button label to the new item count.
        if (mServiceSectionId == 312 && mServiceListNumber == 0) {
            List<CatalogEnbekService> catalogEnbekServices = Contract.EnbekService.catalogEnbekServices(getContext());
            // A non-empty cache is shown at once, with no network request.
            if (catalogEnbekServices.size() > 0) {
                mAdapter.setServices(catalogEnbekServices);
                mServicesButton.setSelected(true);
                mServicesButton.setText(String.format("%d\n%s", catalogEnbekServices.size(),
                        getString(R.string.title_services)));
                mAdapter.notifyDataSetChanged();
            } else {
                // The dialog stays up until one of the callbacks in the chain dismisses it.
                waitingProgress = ProgressDialog.show(getContext(), "",
                        getContext().getString(R.string.loading_popup));
                JSONObject jsonObject = new JSONObject();
                // First step of the chain: profile, then EnbekData.getEnbekServicesBody, then
                // getUserEmail, then loadEnbekServices.
                UserData.GetUserProfile(getContext(), new Response.Listener<PersonProfile>() {
                    @Override
                    public void onResponse(PersonProfile response) {
                        try {
                            // Any exception in building the body, such as a non-numeric
                            // citizenship code, is caught below. It ends the chain before the
                            // email request is sent.
                            JSONObject json = EnbekData.getEnbekServicesBody(getActivity(), response);
                            getUserEmail(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (waitingProgress.isShowing()) {
                                waitingProgress.dismiss();
                            }
                            // The response may arrive after the fragment is detached;
                            // showServiceUnavailable needs a live activity because it calls
                            // onBackPressed.
                            if (getActivity() != null) {
                                showServiceUnavailable();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (waitingProgress.isShowing()) {
                            waitingProgress.dismiss();
                        }
                        if (getActivity() != null) {
                            showServiceUnavailable();
                        }
                    }
                });

            }
        }
        return view;
    }

    /**
     * Adds the user's email to the request body only when the reply code is 100 and a contact
     * value is present. A network error, another code or a JSONException still continues to
     * loadEnbekServices, with a body that has no email.
     */
    private void getUserEmail(final JSONObject json) {
        UserData.GetUserEmail(getActivity(), new Response.Listener<EmailModel>() {
            @Override public void onResponse(EmailModel response) {
                if (response.responseInfo.code == 100) {
                    try {
                        if (response.contact.value != null)
                            json.put("email", response.contact.value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                loadEnbekServices(json);
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                loadEnbekServices(json);
            }
        });

    }

    /**
     * Last step of the chain. A non-empty list fills the adapter the same way as the cached path
     * in onCreateView. An empty list, an error response, or an exception thrown while issuing the
     * request each dismiss the dialog and show the unavailable message.
     */
    private void loadEnbekServices(JSONObject json) {
        try {

            EnbekData.getEnbekServices(getContext(), json, new Response.Listener<List<CatalogEnbekService>>() {
                @Override
                public void onResponse(List<CatalogEnbekService> catalogEnbekServices) {
                    if (waitingProgress.isShowing()) {
                        waitingProgress.dismiss();
                    }
                    // The dialog is dismissed first, so a detached fragment still clears it before
                    // returning without touching views.
                    if (getActivity() == null) {
                        return;
                    }
                    if (catalogEnbekServices.size() > 0) {
                        mAdapter.setServices(catalogEnbekServices);
                        mServicesButton.setSelected(true);
                        mServicesButton.setText(String.format("%d\n%s", catalogEnbekServices.size(),
                                getString(R.string.title_services)));
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (waitingProgress.isShowing()) {
                            waitingProgress.dismiss();
                        }
                        if (getActivity() != null) {
                            showServiceUnavailable();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (waitingProgress.isShowing()) {
                        waitingProgress.dismiss();
                    }
                    if (getActivity() != null) {
                        showServiceUnavailable();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (waitingProgress.isShowing()) {
                waitingProgress.dismiss();
            }
            if (getActivity() != null) {
                showServiceUnavailable();
            }
        }
    }

    /**
     * mServiceList is set in onCreateView, which runs before this method.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mServiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The adapter can hold CatalogEnbekService items from the 312 branch; those open
                // BaseEnbekActivity directly and skip the guest and availability checks below.
                if(mAdapter.getItem(position) instanceof CatalogEnbekService) {
                    CatalogEnbekService service = (CatalogEnbekService) mAdapter.getItem(position);
                    Constants.logMessage("enbek " + service.getMethod() + " " + service.getUrl() +" " + service.getId());
                    BaseEnbekActivity.showEnbekActivity(getContext(), service);
                } else {
                    CatalogService service = mAdapter.getItem(position);
                    // Only a guest opening a service that is not activated, has an accepted prefix
                    // and is implemented gets the not-logged alert. The service is first stored on
                    // HomeActivity.mTempService when the host is a HomeActivity.
                    if (SharedPreferencesUtils.getLoggedAsGuest(getActivity())
                            && !service.isActivated()
                            && ServicePrefixEnum.isAccepted(service.getId())
                            && UrlEnum.isServiceImplemented(service.getId())) {
                        Constants.logMessage("service is Activated " + service.isActivated());
                        if (getActivity() instanceof HomeActivity) {
                            ((HomeActivity) getActivity()).mTempService = service;
                        }
                        NotLoggedUtils.ShowAlertNotLogged(getActivity(),
                                service.getId(),
                                START_SERVICE,
                                service.getHTMLText(getActivity()),
                                service.getName().toString());

                    } else {
                        // All other cases, including logged-in users, go straight to startService.
                        startService(service);
                        Constants.logMessage("service is Activated " + service.isActivated());
                    }
                }

            }
        });
    }

    /**
     * Unavailable prefixes get the temporary-unavailable popup. Otherwise the service's own intent
     * is used, or EmptyServiceActivity with the service as an extra when there is no intent or the
     * prefix is not accepted. The activity is started only when isAvailableOnBrowser returns
     * false.
     */
    private void startService(CatalogService service) {

        if (ServicePrefixEnum.isAvailable(service.getId())) {
            try {
                if (false) {
                    throw new ServiceNotImplementedException(service.getId());
                }
                Intent intent = service.getServiceIntent(getActivity());
                if (intent == null || !ServicePrefixEnum.isAccepted(service.getId())) {
                    intent = new Intent(getActivity(),
                            EmptyServiceActivity.class);
                    intent.putExtra("service", service);
                }
                // The title extra is set on both intent paths, including the EmptyServiceActivity
                // fallback.
                intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, service.getName());
                if(!ServicePrefixEnum.isAvailableOnBrowser(getContext(), service.getId())) {
                    startActivity(intent);
                }
            } catch (ServiceNotImplementedException e) {
                e.printStackTrace();
            }
        } else {
            serviceUnavailablePopup();
        }
    }

    /**
     * Shows only a "temporarily unavailable" alert and leaves the user on this screen, unlike
     * showServiceUnavailable.
     */
    private void serviceUnavailablePopup() {
        CustomDialog dialog = new CustomDialog(getActivity(),
                2);
        dialog.setTitle(R.string.title_alert);
        dialog.setMessage(R.string.service_temporarily_unavailable);
        dialog.show();
    }

    /**
     * Shows the dialog and then leaves this screen. Callers check getActivity() for null before
     * calling it.
     */
    private void showServiceUnavailable() {
        CustomDialog dialog = new CustomDialog(getActivity(),
                2);
        dialog.setTitle(R.string.service_unavailable);
        dialog.setMessage(R.string.service_unavailable_message);
        dialog.show();
        getActivity().onBackPressed();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.servicesFragmentActionBarTitle);
    }

    @Override
    public void onClick(View v) {

        // Pressing a button that is already selected returns early, so the filter is not run
        // again. Otherwise selection is exclusive, and the filter keys are "service", "payment"
        // and "help".
        switch (v.getId()) {
            case R.id.imageViewOpenServiceInfo:
                showPassport();
                break;
            case R.id.services_button:
                if (mServicesButton.isSelected()) {
                    return;
                }

                mServicesButton.setSelected(true);
                mPaymentsButton.setSelected(false);
                mInformationButton.setSelected(false);
                mAdapter.getFilter().filter("service");
                break;
            case R.id.payments_button:
                if (mPaymentsButton.isSelected()) {
                    return;
                }

                mServicesButton.setSelected(false);
                mPaymentsButton.setSelected(true);
                mInformationButton.setSelected(false);
                mAdapter.getFilter().filter("payment");
                break;
            case R.id.information_button:
                if (mInformationButton.isSelected()) {
                    return;
                }

                mServicesButton.setSelected(false);
                mPaymentsButton.setSelected(false);
                mInformationButton.setSelected(true);
                mAdapter.getFilter().filter("help");
                break;
        }
    }

    /**
     * Builds a throwaway CatalogService only to carry the Enbek info text, the group name and the
     * ENBEK id into CustomDialogServiceInfo. It uses group, which onCreateView sets.
     */
    private void showPassport() {
        CatalogService catalogService = new CatalogService();
        catalogService.setServiceInfo(ServiceListManager.getEnbekInfo(getContext()));
        catalogService.setServiceName(group.getName());
        catalogService.setId(ServicePrefixEnum.ENBEK.get());

        CustomDialogServiceInfo dialog = new CustomDialogServiceInfo(getActivity(), catalogService);
        dialog.show();
    }
}
