/*
 * Shows one Organization's BIN, full name and address, and lets the user submit a signed request
 * for it. The service prefix and the organization come in through the fragment arguments, and
 * onCreate unpacks them. onCreateView fills the views and hands the continue button this fragment
 * as its callback, along with the prefix and the service title. The button then asks back for
 * parameters and the IIN. Each signing method returns the same JSON, holding the organization's
 * BIN and the IIN stored in shared preferences.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.model.Organization;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationDetailFragment extends BaseFragment implements ButtonSignService.ButtonSignServiceInterface {

    private Organization mOrganization;
    private TextView mBinTextView;
    private TextView mNameTextView;
    private TextView mAddressTextView;
    private ButtonSignService mContinueButton;
    private String mServicePrefix;

    /**
     * The serviceId is stored as the service prefix; getActionBarTitle later uses it to look up
     * the service name.
     */
    public static OrganizationDetailFragment newIntance(String serviceId, Organization organization) {
        OrganizationDetailFragment fragment = new OrganizationDetailFragment();
        Bundle args = new Bundle();
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, serviceId);
        args.putSerializable(ExtrasUtils.EXTRA_DETAILS, organization);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrganization = (Organization) getArguments().getSerializable(ExtrasUtils.EXTRA_DETAILS);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organization_detail, container, false);
        // Without an organization, the layout is returned empty and the continue button never
        // receives its callback.
        if(mOrganization != null) {
            mBinTextView = (TextView) view.findViewById(R.id.bin_textview);
            mBinTextView.setText(mOrganization.bin);
            mNameTextView = (TextView) view.findViewById(R.id.name_textview);
            mNameTextView.setText(mOrganization.fullName);
            mAddressTextView = (TextView) view.findViewById(R.id.address_textview);
            // A null address leaves the address view with whatever text the layout sets.
            if(mOrganization.address != null) {
                mAddressTextView.setText(mOrganization.address);
            }
            mContinueButton = (ButtonSignService) view.findViewById(R.id.continue_button);
            // The title passed here comes from the service lookup in getActionBarTitle, so the
            // prefix must be a known service id by the time the view is created.
            mContinueButton.setCallback(this, mServicePrefix, getActionBarTitle());
        }
        return view;
    }

    @Override
    public String getActionBarTitle() {
        return ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix).getName().toString();
    }

    @Override
    public JSONObject getParamsForEDS() {
        return getSignParams();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getSignParams();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getSignParams();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * The object carries the keys "bin" and "declarantUin". org.json's put removes a key when the
     * value is null, so a null BIN or IIN yields an object without that key. A JSONException is
     * only logged, and whatever was added before it is still returned.
     */
    private JSONObject getSignParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("bin", mOrganization.bin);
            params.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
