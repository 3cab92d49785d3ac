package kz.fentabex.egov.mgov.fragment;

/**
 * Base fragment to store every fragment for service.
 */
public abstract class BaseServiceFragment extends BaseFragment {

    /**
     * Prefix of the service this fragment belongs to.
     */
    public abstract String getServicePrefix();
}
