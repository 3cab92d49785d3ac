/*
 * Shows one section of a service group. The header shows the category icon and name and the
 * section name. Three count buttons (services, payments, information) act as mutually exclusive
 * tabs that filter the adapter by "service", "payment" or "help". For section 312 with list number
 * 0, the adapter is instead filled with Enbek services. These come from the local provider when it
 * has rows; otherwise a chain of calls runs: user profile, then email, then the service list, with
 * one progress dialog kept open across the chain. Tapping an item opens an Enbek activity, a
 * not-logged alert for guests, or the service's own screen.
 */
package kz.fentabex.egov.mgov.fragment;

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
import kz.fentabex.egov.mgov.exceptions.ServiceNotImplementedException;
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

public class ServicesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code handed to NotLoggedUtils.ShowAlertNotLogged when a guest taps a service that is
     * not activated.
     */
    private static final int START_SERVICE = 20;

    private ListView mServiceList;

    private Button mServicesButton;

    private Button mPaymentsButton;

    private Button mInformationButton;

    private ServicesAdapter mAdapter;

    /**
     * Read from the arguments in onCreate; each stays 0 when its key is absent.
     */
    private int mServiceGroupId, mServiceSectionId, mServiceListNumber;

    /**
     * Created only on the network path for Enbek services; every callback in that chain reads it
     * and dismisses it.
     */
    private ProgressDialog waitingProgress;

    /**
     * Only the group and section ids are put, so onCreate reads the list number as its default 0.
     */
    public static ServicesFragment newInstance(int serviceGroupId, int serviceSectionId) {
        ServicesFragment fragment = new ServicesFragment();
        Bundle args = new Bundle();
        args.putInt(ExtrasUtils.EXTRA_SERVICE_GROUP_ID, serviceGroupId);
        args.putInt(ExtrasUtils.EXTRA_SERVICE_SECTION_ID, serviceSectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.logMessage("ServicesFragment");
        Bundle args = getArguments();
        if (args != null) {
            mServiceGroupId = args.getInt(ExtrasUtils.EXTRA_SERVICE_GROUP_ID, 0);
            mServiceSectionId = args.getInt(ExtrasUtils.EXTRA_SERVICE_SECTION_ID, 0);
            mServiceListNumber = args.getInt(ExtrasUtils.EXTRA_SERVICE_LIST_NUMBER, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The group for mServiceGroupId is dereferenced without a check and must exist; the
        // section may be null, which is handled below.
        CatalogCategory catalogCategory = ServiceListManager.getInstance(getContext()).getServiceGroupById(mServiceGroupId);
        CatalogSubCategory section = catalogCategory.getSectionById(mServiceSectionId);
        Constants.logMessage("section " + mServiceGroupId);
        mAdapter = new ServicesAdapter(getContext(), mServiceGroupId, mServiceSectionId, section);

        View view = inflater.inflate(R.layout.services_list, container, false);
        final TextView emptyListView = (TextView) view.findViewById(R.id.tvEmptyList);
        mServiceList = (ListView) view.findViewById(R.id.lvServiceList);
        mServicesButton = (Button) view.findViewById(R.id.services_button);
        mPaymentsButton = (Button) view.findViewById(R.id.payments_button);
        mInformationButton = (Button) view.findViewById(R.id.information_button);
        mServiceList.setTextFilterEnabled(true);
        mServiceList.setAdapter(mAdapter);
        // The default tab is the first non-empty one in the order services, payments, information.
        // With counts 0/3/5, services is disabled, payments is selected and filtered by "payment",
        // and information is enabled but stays unselected.
        if (section != null) {
            // The label puts the count on the first line and the tab name on the second, for
            // example "3\nServices".
            mServicesButton.setText(String.format("%d\n%s", section.getServiceLength(), getString(R.string.title_services)));
            mServicesButton.setOnClickListener(this);
            if (section.getServiceLength() == 0) {
                mServicesButton.setEnabled(false);
            } else {
                mServicesButton.setSelected(true);
                mAdapter.getFilter().filter("service");
            }

            mPaymentsButton.setText(String.format("%d\n%s", section.getPaymentLength(), getString(R.string.payments)));
            mPaymentsButton.setOnClickListener(this);
            if (section.getPaymentLength() == 0) {
                mPaymentsButton.setEnabled(false);
            } else {
                if (!mServicesButton.isSelected()) {
                    mPaymentsButton.setSelected(true);
                    mAdapter.getFilter().filter("payment");
                }
            }

            mInformationButton.setText(String.format("%d\n%s", section.getInformationLength(), getString(R.string.information)));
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

        String[] titleFooterListIds = getResources().getStringArray(R.array.service_types_filter);

        ImageView imageView = (ImageView) view.findViewById(R.id.service_image);
        imageView.setImageResource(catalogCategory.getDetailsIcon(getActivity()));
        TextView title = (TextView) view.findViewById(R.id.tvServiceName);
        title.setText(catalogCategory.getName().toString());

        imageView = (ImageView) view.findViewById(R.id.sub_title_icon);
        imageView.setImageResource(catalogCategory.getListCircleIcon(getActivity()));
        TextView subTitle = (TextView) view.findViewById(R.id.sub_title_textview);
        subTitle.setText(section != null? section.getName().toString():"");

        // This path replaces the catalog list with Enbek services. It marks the services button
        // selected and relabels it with their count, even when the section itself had zero
        // services.
        if (mServiceSectionId == 312 && mServiceListNumber == 0) {
            List<CatalogEnbekService> enbekServices = Contract.EnbekService.catalogEnbekServices(getContext());
            if (enbekServices.size() > 0) {
                mAdapter.setServices(enbekServices);
                mServicesButton.setSelected(true);
                mServicesButton.setText(String.format("%d\n%s", enbekServices.size(), getString(R.string.title_services)));
                mAdapter.notifyDataSetChanged();
            } else {
                // The progress dialog stays open until the last callback in the profile, email and
                // services chain. Each failure branch dismisses it and, if the fragment is still
                // attached, shows the unavailable alert, which also leaves the screen.
                waitingProgress = ProgressDialog.show(getContext(), "", getContext().getString(R.string.loading_popup));
                UserData.GetUserProfile(getContext(), new Response.Listener<PersonProfile>() {
                    @Override
                    public void onResponse(PersonProfile response) {
                        try {
                            // The request body is built from the profile; any exception thrown
                            // while building it takes the same failure path as a network error.
                            getUserEmail(EnbekData.getEnbekServicesBody(getActivity(), response));
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (waitingProgress.isShowing())
                                waitingProgress.dismiss();
                            // The callback can arrive after the fragment is detached, and
                            // showServiceUnavailable needs a live activity.
                            if (getActivity() != null)
                                showServiceUnavailable();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (waitingProgress.isShowing())
                            waitingProgress.dismiss();
                        if (getActivity() != null)
                            showServiceUnavailable();
                    }
                });
            }
        }
        return view;
    }

    /**
     * Adds the user's email to the request body, then always continues to loadEnbekServices.
     * "email" is put only when the response code is 100 and the value is non-null. A JSON error or
     * a failed request still continues without it.
     */
    private void getUserEmail(final JSONObject obj) {
        UserData.GetUserEmail(getActivity(), new Response.Listener<EmailModel>() {

            @Override
            public void onResponse(EmailModel response) {
                if (response.responseInfo.code == 100) {
                    try {
                        if (response.contact.value!=null)
                            obj.put("email", response.contact.value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadEnbekServices(obj);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadEnbekServices(obj);
            }
        });
    }

    /**
     * Last step of the chain: sends the body and installs a non-empty result into the adapter. An
     * empty result or an error dismisses the progress dialog and shows the unavailable alert. A
     * non-empty result that arrives after detach takes the else branch and only dismisses the
     * dialog.
     */
    private void loadEnbekServices(JSONObject object) {
        try {
            JSONObject jsonObject;
            jsonObject = object;
            EnbekData.getEnbekServices(getContext(), jsonObject, new Response.Listener<List<CatalogEnbekService>>() {
                @Override
                public void onResponse(List<CatalogEnbekService> response) {
                    if (waitingProgress.isShowing())
                        waitingProgress.dismiss();
                    // Installs the list only while the fragment is attached. An empty list with an
                    // activity present counts as unavailable.
                    if (response.size() > 0 && getActivity() != null) {
                        mAdapter.setServices(response);
                        mServicesButton.setSelected(true);
                        mServicesButton.setText(String.format("%d\n%s", response.size(), getString(R.string.title_services)));
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (waitingProgress.isShowing())
                            waitingProgress.dismiss();
                        if (getActivity() != null)
                            showServiceUnavailable();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (waitingProgress.isShowing())
                        waitingProgress.dismiss();
                    if (getActivity() != null)
                        showServiceUnavailable();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (waitingProgress.isShowing())
                waitingProgress.dismiss();
            if (getActivity() != null)
                showServiceUnavailable();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached here because mServiceList only exists after onCreateView has
        // run.
        mServiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter may hold Enbek entries. These open BaseEnbekActivity with the entry,
                // without the guest or availability checks that catalog services go through.
                if (mAdapter.getItem(i) instanceof CatalogEnbekService) {
                    CatalogEnbekService service = (CatalogEnbekService) mAdapter.getItem(i);
                    Constants.logMessage("enbek "+service.getMethod() + " " +service.getUrl() + " "+ service.getId());
                    BaseEnbekActivity.showEnbekActivity(getContext(), service);
                } else {
                    CatalogService service = mAdapter.getItem(i);
                    // The not-logged alert is shown only when all four conditions hold: guest
                    // login, service not activated, prefix accepted and service implemented. If
                    // any one fails, startService runs directly.
                    if ((SharedPreferencesUtils.getLoggedAsGuest(getActivity())) && (!service
                            .isActivated())&&ServicePrefixEnum.isAccepted(service.getId()) && UrlEnum.isServiceImplemented(service.getId())){
                        Constants.logMessage("service is Activated " + service.isActivated());
                        // The tapped service is stored on HomeActivity as mTempService before the
                        // alert, but only when the host is a HomeActivity.
                        if (getActivity() instanceof HomeActivity)
                            ((HomeActivity) getActivity()).mTempService = service;
                        NotLoggedUtils.ShowAlertNotLogged(getActivity(), service.getId(), START_SERVICE, service.getHTMLText(getActivity()), service.getName().toString());
                    } else {
                        startService(service);
                        Constants.logMessage("service is Activated " + service.isActivated());
                    }
                }
            }
        });
    }

    /**
     * Unavailable prefixes get the "temporarily unavailable" popup instead of a screen.
     */
    private void startService(CatalogService service) {
        if (ServicePrefixEnum.isAvailable(service.getId())) {
            try {
                // keeps the catch clause for the checked exception valid
                if (false) {
                    throw (ServiceNotImplementedException) null;
                }
                Intent intent = service.getServiceIntent(getActivity());
                // Falls back to EmptyServiceActivity, carrying the service as the "service" extra,
                // when the service gives no intent or its prefix is not accepted.
                if (null == intent || !ServicePrefixEnum.isAccepted(service.getId()))
                    intent = new Intent(getActivity(), EmptyServiceActivity.class).putExtra("service", service);
                // The action bar title extra is added to whichever intent was chosen, including
                // the fallback.
                intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, service.getName());
                // When isAvailableOnBrowser returns true, no activity is started from here.
                if (!ServicePrefixEnum.isAvailableOnBrowser(getContext(), service.getId()))
                    startActivity(intent);
            } catch (ServiceNotImplementedException ex) {
                ex.printStackTrace();
            }
        } else {
            serviceUnavailablePopup();
        }
    }

    /**
     * Only informs the user and leaves the fragment open, unlike showServiceUnavailable.
     */
    private void serviceUnavailablePopup(){
        CustomDialog customDialog = new CustomDialog(getActivity(), 2);
        customDialog.setTitle(R.string.title_alert);
        customDialog.setMessage(R.string.service_temporarily_unavailable);
        customDialog.show();
    }

    /**
     * Used by every failure in the Enbek loading chain, which is why callers check getActivity
     * first before calling it.
     */
    private void showServiceUnavailable() {
        CustomDialog alert = new CustomDialog(getActivity(), 2);
        alert.setTitle(R.string.service_unavailable);
        alert.setMessage(R.string.service_unavailable_message);
        alert.show();
        // Navigates back right after showing the alert, so the user leaves this screen.
        getActivity().onBackPressed();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.servicesFragmentActionBarTitle);
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already selected returns early and skips a redundant filter
        // pass. The other two tabs are cleared, so exactly one tab stays selected after a click;
        // tabs disabled in onCreateView receive no clicks.
        switch (v.getId()) {
            case R.id.services_button:
                if (mServicesButton.isSelected())
                    return;
                mServicesButton.setSelected(true);
                mPaymentsButton.setSelected(false);
                mInformationButton.setSelected(false);
                mAdapter.getFilter().filter("service");
                break;
            case R.id.payments_button:
                if (mPaymentsButton.isSelected())
                    return;
                mServicesButton.setSelected(false);
                mPaymentsButton.setSelected(true);
                mInformationButton.setSelected(false);
                mAdapter.getFilter().filter("payment");
                break;
            case R.id.information_button:
                if (mInformationButton.isSelected())
                    return;
                mServicesButton.setSelected(false);
                mPaymentsButton.setSelected(false);
                mInformationButton.setSelected(true);
                mAdapter.getFilter().filter("help");
                break;
        }
    }
}
