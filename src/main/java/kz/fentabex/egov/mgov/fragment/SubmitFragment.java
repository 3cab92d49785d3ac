/*
 * Base for forms that send one request. A subclass inflates its layout through inflate, which
 * finds the submit_button and makes the subclass its click handler. The subclass's onClick starts
 * the loader and sends the request. The request ends in showSuccess or in mErrorListener, and both
 * turn the loader off. onDone decides what follows the success dialog.
 */
package kz.fentabex.egov.mgov.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

/**
 * A form sent by its submit button, whose loader runs while the request is out: success shows a dialog whose
 * closing calls onDone, an error the server's message.
 */
public abstract class SubmitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only in inflate, so it is null until a subclass inflates through it.
     */
    protected ButtonWithLoader mSubmitButton;

    /**
     * Subclasses pass this as the error path of their requests, so the loader stops on failure
     * too.
     */
    protected final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mSubmitButton.toggleLoader(false);
            GlobalUtils.handleHttpError(getActivity(), error);
        }
    };

    protected View inflate(LayoutInflater inflater, int layout, ViewGroup container) {
        View rootView = inflater.inflate(layout, container, false);
        // The layout must contain a ButtonWithLoader with this id, or the cast fails.
        mSubmitButton = (ButtonWithLoader) rootView.findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(this);
        return rootView;
    }

    protected void showSuccess(int message) {
        mSubmitButton.toggleLoader(false);
        CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        dialog.setTitle(R.string.success);
        dialog.setMessage(message);
        dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                // The dialog is dismissed before onDone, so it does not outlive a step change made
                // there.
                customDialog.dismiss();
                onDone();
            }
        });
        dialog.show();
    }

    protected abstract void onDone();
}
