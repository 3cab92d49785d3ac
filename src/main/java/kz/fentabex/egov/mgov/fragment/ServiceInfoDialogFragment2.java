/*
 * A dialog that hosts a ServicePassportView, which loads and shows information for a service code,
 * and relays that view's events. start removes any dialog already shown under the tag "dialog",
 * adds the transaction to the back stack and shows a new instance. newInstance stores the code and
 * the implemented flag, which onCreate reads back. The view's exit event and cancelling both go
 * through dismiss, which also notifies the optional dismiss listener; a missing passport shows a
 * toast.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ServicePassportView;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

public class ServiceInfoDialogFragment2 extends DialogFragment implements ServicePassportView.OnServiceInfoListener {

    public static final String DATA_SERVICE_IMPLEMENTED = "DATA_SERVICE_IMPLEMENTED";
    private ServicePassportView servicePassportView;
    private String serviceCode;
    private boolean serviceImplemented;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        serviceCode = arguments.getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        // Defaults to true when the flag is absent, matching the two-argument start.
        serviceImplemented = arguments.getBoolean(DATA_SERVICE_IMPLEMENTED, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_info_dialog_2, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        // The layout's root view is itself the ServicePassportView.
        servicePassportView = (ServicePassportView) rootView;
        // The code must be set before the request on the next line, which uses it.
        servicePassportView.setServiceCode(serviceCode);
        servicePassportView.requestServiceInfoAndDisplay();
        servicePassportView.setOnServiceInfoListener(this);
        // Not-implemented services switch the view's mode; implemented ones keep its default mode.
        if (!serviceImplemented) {
            servicePassportView.setMode(ServicePassportView.MODE.NOT_IMPLEMENTED);
        }
        return rootView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Routes cancelling through this class's dismiss, so the listener is told about it too.
        dismiss();
    }

    public static ServiceInfoDialogFragment2 start(FragmentManager fragmentManager, String serviceCode, boolean implemented) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removing the old dialog in the same transaction keeps at most one of these dialogs on
        // screen.
        Fragment prevDialog = fragmentManager.findFragmentByTag("dialog");
        if (prevDialog != null) {
            transaction.remove(prevDialog);
        }
        // The back-stack entry lets Back close the dialog.
        transaction.addToBackStack(null);

        ServiceInfoDialogFragment2 dialogFragment = newInstance(serviceCode, implemented);
        dialogFragment.show(transaction, "dialog");
        return dialogFragment;
    }

    public static void start(FragmentManager fragmentManager, String serviceCode) {
        start(fragmentManager, serviceCode, true);
    }

    public static ServiceInfoDialogFragment2 newInstance(String serviceCode, boolean implemented){
        ServiceInfoDialogFragment2 fragment = new ServiceInfoDialogFragment2();
        Bundle args = new Bundle();
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, serviceCode);
        args.putBoolean(DATA_SERVICE_IMPLEMENTED, implemented);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onExitClicked() {
        dismiss();
    }
    @Override
    public void dismiss() {
        super.dismiss();
        if (onServiceInfoDismissListener != null) {
            onServiceInfoDismissListener.onServiceInfoDismiss();
        }
    }

    @Override
    public void onPassportNotFound() {
        // A toast needs a context, so it is skipped when the fragment is no longer attached.
        if (getActivity()!=null) {
            Toast.makeText(getActivity(), "Информация на данную услугу отсутствует...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Optional and null until set through setOnServiceInfoDismissListener.
     */
    private OnServiceInfoDismissListener onServiceInfoDismissListener;

    public void setOnServiceInfoDismissListener(OnServiceInfoDismissListener onServiceInfoDismissListener) {
        this.onServiceInfoDismissListener = onServiceInfoDismissListener;
    }

    public interface OnServiceInfoDismissListener {
        public void onServiceInfoDismiss();
    }
}
