/*
 * Base for continuation screens of a service request, built on ServiceInformationFragment.
 * newInstance takes a ready argument Bundle, and onCreate copies its service prefix, request
 * number, process id, title and action code into protected fields for subclasses; getServicePrefix
 * returns the copied prefix.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;

import kz.fentabex.egov.mgov.model.approval.Action;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

public class BaseContinuationFragment extends ServiceInformationFragment {

    public static final String DATA_PROCESS_ID = "DATA_PROCESS_ID";
    public static final String DATA_ACTION_CODE = "DATA_ACTION_CODE";

    protected String servicePrefix;

    protected String requestNumber;

    protected long processId;

    protected String actionBarTitle;

    protected Action.ActionCode actionCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        servicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        requestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        // Bundle.getLong returns 0 when DATA_PROCESS_ID is absent, and the cast on the next line
        // yields null when DATA_ACTION_CODE is missing.
        processId = getArguments().getLong(DATA_PROCESS_ID);
        actionBarTitle = getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
        actionCode = (Action.ActionCode) getArguments().getSerializable(DATA_ACTION_CODE);
    }


    public static BaseContinuationFragment newInstance(Bundle args) {
        BaseContinuationFragment fragment = getNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static BaseContinuationFragment getNewFragment() {
        return new BaseContinuationFragment();
    }

    @Override
    public String getServicePrefix() {
        return servicePrefix;
    }

}
