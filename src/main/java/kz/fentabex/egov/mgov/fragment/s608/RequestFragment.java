package kz.fentabex.egov.mgov.fragment.s608;

import android.os.Bundle;

import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * Request for service P6.08 about the signed-in user, as for P6.04: sign, send, then the request state.
 */
public class RequestFragment extends kz.fentabex.egov.mgov.fragment.s604.RequestFragment {

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P6_08.get();
    }
}
