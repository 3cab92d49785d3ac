/*
 * Shows a one-time info dialog for the service that a subclass names through getServicePrefix. On
 * start it looks up the catalog entry for that prefix and reads a preferences flag keyed by the
 * prefix plus "_info_showned". The dialog fragment opens only when the entry exists, has real help
 * text and the flag is unset. Both show methods set the same flag, so later starts skip the
 * dialog.
 */
package kz.fentabex.egov.mgov.fragment;

import android.view.MotionEvent;
import android.view.View;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialogServiceInfo;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public abstract class ServiceInformationFragment extends BaseServiceFragment{

    private CustomDialogServiceInfo dialog;

    @Override
    public void onStart() {
        super.onStart();
        CatalogService catalogService = ServiceListManager.getInstance(getActivity())
                .getServiceById(getServicePrefix());
        if (catalogService != null) {
            // Help text equal to the "not available" string means the service has no info, so
            // nothing is shown.
            boolean isHelp = catalogService.getHTMLText(getActivity())
                    .equals(getString(R.string.serviceInfoNotAvailable));
            if (!isHelp) {
                boolean service_shown = SharedPreferencesUtils.serviceShowned(getActivity(), getServicePrefix() + "_info_showned");
                if (!service_shown) {
                    showServiceInfoDialogFragment();
                }
            }
        }
    }

    protected void showServiceInfoDialogFragment(){
        ServiceInfoDialogFragment2.start(getFragmentManager(), getServicePrefix());

        // The flag is set right after the dialog is requested, so it counts as shown even if the
        // user closes it at once.
        SharedPreferencesUtils.setServiceInfoShowned(getActivity(), getServicePrefix() + "_info_showned", true);
    }

    private void showServiceInfoDialog() {
       dialog = new CustomDialogServiceInfo(getActivity(), getServicePrefix());
        dialog.show();

        SharedPreferencesUtils.setServiceInfoShowned(getActivity(), getServicePrefix() + "_info_showned", true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A CustomDialogServiceInfo still on screen is dismissed here, so it does not outlive the
        // fragment that created it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
