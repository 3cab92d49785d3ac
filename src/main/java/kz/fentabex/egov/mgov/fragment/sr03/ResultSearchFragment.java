/*
 * Lists the licenses found by one search and opens a detail screen for the tapped one. newInstance
 * stores the list and request number in the arguments, and onCreate restores them. onCreateView
 * shows either an empty message or the list. Tapping a row replaces the container with a
 * ResultFragment built from that license, the request number and this fragment's SR_03 prefix, and
 * adds the change to the back stack. The lifecycle hooks show the activity header, hide the
 * keyboard on resume, and cancel queued SR_03 requests on stop.
 */
package kz.fentabex.egov.mgov.fragment.sr03;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.adapters.LicensesListAdapter;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.LicenseBuilder;
import kz.fentabex.egov.mgov.model.Licenses;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class ResultSearchFragment extends ServiceInformationFragment {

    private View mRootView;

    private TextView mEmptyTextView;
    private ListView mLicensesListView;
    private LicensesListAdapter mLicensesListAdapter;
    /**
     * The adapter and the click handler both index into this same list, so a row position always
     * maps to the license shown in that row.
     */
    private ArrayList<Licenses> mLicenses;
    private String mRequestNumber;

    public static ResultSearchFragment newInstance(LicenseBuilder licenseBuilder) {
        ResultSearchFragment fragment = new ResultSearchFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_LICENSES_LIST, licenseBuilder.licenses);
        args.putSerializable(ExtrasUtils.EXTRA_REQUEST_NUMBER, licenseBuilder.requestNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ResultSearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // If the arguments are missing, both fields stay null and onCreateView shows the empty
            // message.
            mLicenses = (ArrayList<Licenses>) getArguments().getSerializable(ExtrasUtils.EXTRA_LICENSES_LIST);
            mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_service_sr_03_result_search, parent, false);

        mEmptyTextView = (TextView) mRootView.findViewById(R.id.empty_text_view);
        mLicensesListView = (ListView) mRootView.findViewById(R.id.licenses_listview);

        // A null list and an empty list both show the empty text and hide the list.
        if (mLicenses == null || mLicenses.size() == 0) {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mLicensesListView.setVisibility(View.GONE);
        } else {
            mEmptyTextView.setVisibility(View.GONE);
            mLicensesListView.setVisibility(View.VISIBLE);

            mLicensesListAdapter = new LicensesListAdapter(getActivity(), mLicenses);
            mLicensesListView.setAdapter(mLicensesListAdapter);
            mLicensesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long idt) {
                    // The back-stack entry lets Back return to this list. The prefix comes from
                    // getServicePrefix, so the detail screen's vote lookup uses SR_03.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, ResultFragment.newInstance(mLicenses.get(position), mRequestNumber, getServicePrefix()))
                            .addToBackStack(null)
                            .commit();
                }
            });
        }

        return mRootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every queued Volley request tagged with the SR_03 id when this fragment stops,
        // so their responses are not delivered afterwards.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.SR_03.get());
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public String getActionBarTitle() {
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_03.get()).getName().toString();
    }

    /**
     * The prefix is fixed rather than read from the arguments, and it is what each detail screen
     * receives.
     */
    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_03.get();
    }

    @Override
    public void onResume() {
        super.onResume();

        // mRootView is null before the first onCreateView. Giving the root focus takes it away
        // from any input field, and the keyboard is then hidden for this window.
        if (mRootView != null) {
            mRootView.setFocusableInTouchMode(true);
            mRootView.requestFocus();

            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        }
    }

}
