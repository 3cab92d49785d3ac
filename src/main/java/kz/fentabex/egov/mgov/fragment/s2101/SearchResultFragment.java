/*
 * Displays either violations or penalties passed in the arguments and opens a detail screen for
 * the tapped row. The newInstance overloads differ only in which serializable and optional IIN
 * they store in the arguments. onCreate reads both lists and the IIN, and onActivityCreated picks
 * what to show: violations when non-empty, otherwise penalties, otherwise a no-violation message.
 * Each detail screen receives the tapped item together with mIin and replaces the container on the
 * back stack.
 */
package kz.fentabex.egov.mgov.fragment.s2101;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.PenaltiesAdapter;
import kz.fentabex.egov.mgov.adapters.ViolationsListAdapter;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.p2101.PenaltyDetailFragment;
import kz.fentabex.egov.mgov.model.Violations;
import kz.fentabex.egov.mgov.model.p2101.Penalties;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class SearchResultFragment extends BaseFragment {
    private ListView mListView;
    private ViolationsListAdapter mViolationsListAdapter;
    private PenaltiesAdapter mPenaltiesAdapter;
    private Violations mViolations;
    private Penalties mPenalties;

    /**
     * IIN handed on to detail screens; taken from the arguments when present, otherwise from
     * SharedPreferencesUtils.
     */
    private String mIin;

    public static SearchResultFragment newInstance(Violations violations) {
        SearchResultFragment fragment = new SearchResultFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_TRANSACTION_VIOLATIONS, violations);

        fragment.setArguments(bundle);

        return fragment;
    }

    public static SearchResultFragment newInstance(Penalties penalties) {
        SearchResultFragment fragment = new SearchResultFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_TRANSACTION_PENALTIES, penalties);

        fragment.setArguments(bundle);

        return fragment;
    }

    public static SearchResultFragment newInstance(Violations violations, String iin) {
        SearchResultFragment fragment = new SearchResultFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_TRANSACTION_VIOLATIONS, violations);
        bundle.putString(ExtrasUtils.EXTRA_IIN, iin);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With an empty bundle both lists read as null, so the screen shows only the no-violation
     * message.
     */
    public static SearchResultFragment newInstance() {
        SearchResultFragment fragment = new SearchResultFragment();

        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);

        // Both keys are always read; whichever was not put reads as null, and onActivityCreated
        // handles that.
        mViolations = (Violations) getArguments().getSerializable(ExtrasUtils.EXTRA_TRANSACTION_VIOLATIONS);
        mPenalties = (Penalties) getArguments().getSerializable(ExtrasUtils.EXTRA_TRANSACTION_PENALTIES);

        mIin = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        // Falls back to the stored IIN so the detail screens get one even when the caller passed
        // none.
        if(mIin == null) {
            mIin = SharedPreferencesUtils.getIin(getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_21_01_search_result, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null wrapper, a null list and an empty list are all treated as no violations;
        // violations are checked first and take precedence over penalties.
        if (mViolations == null || mViolations.violations == null || mViolations.violations.size() <= 0)
        {
            if (mPenalties == null || mPenalties.penalties == null || mPenalties.penalties.size() <= 0) {
                // In this branch the list view gets no adapter, so only the message is visible.
                TextView no_violation = (TextView) getView().findViewById(R.id.no_violation);
                no_violation.setVisibility(View.VISIBLE);
            } else {
                mPenaltiesAdapter = new PenaltiesAdapter(getActivity());
                mPenaltiesAdapter.setData(mPenalties);

                mListView = (ListView) getView().findViewById(R.id.violations_listview);
                mListView.setAdapter(mPenaltiesAdapter);

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position indexes mPenalties.penalties, the same object handed
                        // to the adapter through setData.
                        PenaltyDetailFragment fragment = PenaltyDetailFragment.newInstance(mPenalties.penalties.get(position), mIin);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, fragment).addToBackStack(null).commit();
                    }
                });
            }
        } else {
            mViolationsListAdapter = new ViolationsListAdapter(getActivity());
            mViolationsListAdapter.setData(mViolations);

            mListView = (ListView) getView().findViewById(R.id.violations_listview);
            mListView.setAdapter(mViolationsListAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes mViolations.violations, the same object handed to
                    // the adapter through setData.
                    ViolationDetailFragment fragment = ViolationDetailFragment.newInstance(mViolations.violations.get(position), mIin);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment).addToBackStack(null).commit();
                }
            });
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.searchResultFragmentActionBarTitle_2101);
    }

}
