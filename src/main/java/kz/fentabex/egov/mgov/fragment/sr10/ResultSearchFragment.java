/*
 * Lists the organizations found by a search and lets the user sign and submit the request through
 * ButtonSignService, which calls back into this fragment for the prefix, the parameters and the
 * IIN. The organizations and a raw JSON string arrive through the arguments; the three parameter
 * getters all return an object parsed from that one string. When the list is empty, the sign
 * button is hidden and an empty-state view is shown instead.
 */
package kz.fentabex.egov.mgov.fragment.sr10;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.OrganizationsAdapter;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.BaseServiceFragment;
import kz.fentabex.egov.mgov.model.LegalOrganization;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultSearchFragment extends BaseServiceFragment implements ButtonSignService.ButtonSignServiceInterface {

    private static final String EXTRA_ORGANIZATIONS = MGovApplication.PACKAGE_NAME + "P30_10.ORGANIZATIONS";
    private static final String EXTRA_JSON = MGovApplication.PACKAGE_NAME + "P30_10.JSON";

    private LegalOrganization[] mOrganizations;
    private String mJson;

    private ButtonSignService mSignService;
    private ListView mListViewOrganizations;

    public static ResultSearchFragment newInstance(LegalOrganization[] organizations, String json) {

        ResultSearchFragment fragment = new ResultSearchFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ORGANIZATIONS, organizations);
        // The JSON is stored as a Serializable String, which getString in onCreate reads back.
        args.putSerializable(EXTRA_JSON, json);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOrganizations = (LegalOrganization[]) getArguments().getSerializable(EXTRA_ORGANIZATIONS);
        mJson = getArguments().getString(EXTRA_JSON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_p_3010_result_search, container, false);

        mSignService = (ButtonSignService) view.findViewById(R.id.sign_service);
        // The label passed to the sign button is the current action bar title, so the host must be
        // an AppCompatActivity with an action bar.
        mSignService.setCallback(this, getServicePrefix(), ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString());

        mListViewOrganizations = (ListView) view.findViewById(R.id.list_view_organizations);
        mListViewOrganizations.setAdapter(new OrganizationsAdapter(getActivity(), mOrganizations));
        // Rows are display-only, so no item click handler is set.
        mListViewOrganizations.setOnItemClickListener(null);
        mListViewOrganizations.setEmptyView(view.findViewById(R.id.no_organizations_found));

        // No organizations means nothing to sign, so the sign button is hidden and the empty view
        // shows instead.
        if (mListViewOrganizations.getAdapter().getCount() == 0)
            mSignService.setVisibility(View.GONE);

        return view;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P30_10.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        // Parsed anew on each call; malformed JSON yields an empty object rather than an
        // exception.
        try {
            return new JSONObject(mJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    @Override
    public JSONObject getParamsForMSign() {
        // The same parameters are sent whichever signing method is used.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        // The IIN comes from shared preferences.
        return SharedPreferencesUtils.getIin(getActivity());
    }
}
