/*
 * Shows the user agreement in a dialog with a close button. start removes any fragment tagged
 * "dialog" and shows a new instance in a back-stack transaction. onCreateView builds a view with
 * no title bar, onViewCreated requests the text, and onStart sizes the window.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.activation.AccountData;
import kz.fentabex.egov.mgov.model.activation.UserAgreement;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

/**
 * Loads the user agreement from the server. The text stays hidden and the progress bar visible
 * until the response arrives; an error closes the dialog unless its activity is stopped.
 */
public class UserAgreementDialogFragment extends DialogFragment {

    private TextView userAgreementText;
    private ProgressBar progressBar;
    private Button close;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_agreement_dialog, container, false);
        // A window feature must be requested before any content is added, so this runs while the
        // view is being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        userAgreementText = (TextView) rootView.findViewById(R.id.userAgreementText);
        userAgreementText.setVisibility(View.GONE);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        close = (Button) rootView.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog whether or not the text has loaded.
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AccountData.getUserAgreement(
                getActivity(),
                new Response.Listener<UserAgreement>() {
                    @Override
                    public void onResponse(UserAgreement agreement) {
                        // Shows the text and hides the progress bar only once the text has
                        // arrived; a missing response leaves the progress bar showing.
                        userAgreementText.setVisibility(View.VISIBLE);
                        userAgreementText.setText(agreement.text);
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A detached fragment has no activity to report the error to, so the error
                        // is dropped.
                        if (getActivity() == null)
                            return;
                        error.printStackTrace();
                        GlobalUtils.handleHttpError(getActivity(), error);
                        // Dismissing after reporting the error means no empty dialog is left open,
                        // but a stopped activity's fragment manager refuses it, so it stays then.
                        if (!isStateSaved())
                            dismiss();
                    }
                }
        );
    }

    public static void start(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removes an earlier fragment with the "dialog" tag so that two dialogs with that tag are
        // not shown at once.
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // With the transaction on the back stack, pressing back pops it, and dismissing the dialog
        // pops it too.
        ft.addToBackStack(null);
        // Create the fragment and show it as a dialog.
        DialogFragment newFragment = new UserAgreementDialogFragment();
        // show adds the dialog under the tag "dialog" and commits the transaction.
        newFragment.show(ft, "dialog");
    }

    @Override
    public void onStart() {
        super.onStart();

        //safety check
        if (getDialog() == null)
            return;

        // The window width is 90% of the screen width, for example 972 px on a screen 1080 px
        // wide; the height wraps the content.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dialogWidth = (int) (metrics.widthPixels * 0.9);
        getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

    }
}
