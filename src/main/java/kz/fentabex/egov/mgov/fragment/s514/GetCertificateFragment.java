package kz.fentabex.egov.mgov.fragment.s514;

import android.os.Bundle;

import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * Request for service P5.14 about the signed-in user, as for P6.04: sign, send, then the request state.
 */
public class GetCertificateFragment extends kz.fentabex.egov.mgov.fragment.s604.RequestFragment {

    public static GetCertificateFragment newInstance(Bundle args) {
        GetCertificateFragment fragment = new GetCertificateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P5_14.get();
    }
}
