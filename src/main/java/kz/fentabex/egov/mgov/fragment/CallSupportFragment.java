/*
 * Offers three support phone lines. Each row in the inflated layout opens a confirmation dialog
 * whose message ends with that line's number. Confirming hands the same number to the system
 * dialer. The three handlers differ only in the number they use.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;

public class CallSupportFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_call_support, container, false);

        // The inner click parameter is named v1 so it does not shadow the layout root v. The OK
        // handler below reuses the name v for the clicked button.
        v.findViewById(R.id.general_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // A fresh dialog is built on every tap, so nothing is shared between taps. The
                // dialog is declared final so the OK handler can dismiss it.
                final CustomDialog dialog = new CustomDialog(getActivity(), 1);
                dialog.setTitle(R.string.title_egov_support_call);
                // The number shown here and the number in the tel: URI below are separate
                // literals. A change to one must be copied to the other.
                dialog.setMessage(getActivity().getString(R.string.title_do_you_wish_to_call) + " +77-000-000-001?");
                dialog.show();

                // The OK listener is attached right after show(), before the user can press
                // anything.
                dialog.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no call-phone permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+77000000001"));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
        });

        v.findViewById(R.id.tax_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                final CustomDialog dialog = new CustomDialog(getActivity(), 1);
                dialog.setTitle(R.string.title_egov_support_call);
                dialog.setMessage(getActivity().getString(R.string.title_do_you_wish_to_call) + " +77-000-000-002?");
                dialog.show();

                dialog.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+77000000002"));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
        });

        v.findViewById(R.id.something_else).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                final CustomDialog dialog = new CustomDialog(getActivity(), 1);
                dialog.setTitle(R.string.title_egov_support_call);
                dialog.setMessage(getActivity().getString(R.string.title_do_you_wish_to_call) + " +77-000-000-003?");
                dialog.show();

                dialog.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+77000000003"));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
        });

        return v;
    }
}
