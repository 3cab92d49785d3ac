package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

/**
 * Фрагмент для услуг, предназначенных для бизнеса, в виде групп.
 */
public class BusinessServiceGroupsFragment extends BaseFragment {
    /**
     * Получить по типу группы услуг для бизнеса.
     *
     * @param groupType Указывает, какую группу хотим получить.
     */
    public static BusinessServiceGroupsFragment newInstance(int groupType) {
        // Stored in the arguments, so the group type survives recreation of the fragment.
        BusinessServiceGroupsFragment fragment = new BusinessServiceGroupsFragment();
        Bundle args = new Bundle();
        args.putInt(ExtrasUtils.EXTRA_GROUP_TYPE, groupType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this constructor, so data must go through
     * newInstance arguments.
     */
    public BusinessServiceGroupsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_business_service_groups, container, false);
    }


    @Override
    public String getActionBarTitle() {
        // newInstance sets no title argument, so BaseFragment.onStart falls back to this string.
        return getString(R.string.serviceGroupsFragmentActionBarTitle);
    }

}
