package kz.fentabex.egov.mgov.fragment;

import java.io.Serializable;

/**
 * Базовый фрагмент для вторых частей услуг с согласованием
 */
public abstract class BaseApprovalSecondPartFragment extends BaseFragment {
    /**
     * The arguments are not used here. The fragment returned comes entirely from the subclass's
     * createSecondPartFragment.
     */
    public BaseFragment newInstance(String serviceId, long prfId, Serializable serviceRequestData) {
        return createSecondPartFragment();
    }

    protected abstract BaseFragment createSecondPartFragment();
}
