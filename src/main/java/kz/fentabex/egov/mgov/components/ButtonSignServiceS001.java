/*
 * A sign-service button whose tap starts a flow: it shows the loader, requests the person data for
 * the IIN supplied by the callback, and on success calls startProcess. startPaymentFlow requests a
 * payment transaction and then either places a gateway fragment in the container or maps the error
 * code to a dialog. closeTransaction cancels that transaction while it runs.
 */
package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;

public class ButtonSignServiceS001 extends ButtonSignService {

    /**
     * Null until startPaymentFlow runs; it holds the most recent transaction task.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    public ButtonSignServiceS001(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonSignServiceS001(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        startFlow();
    }

    private void startFlow() {
        toggleLoader(true);

        // The error path hides the loader and reports the HTTP error through GlobalUtils.
        UserData.getPersons(getContext(), getServiceID(), getCallback().getIIN(), new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort response) {
                // The response body is not used; success only moves the flow on to startProcess.
                startProcess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toggleLoader(false);
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    public void closeTransaction() {
        // Only a task that is currently RUNNING is cancelled; a pending or finished task is left
        // alone, and cancel(true) may interrupt the worker thread.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
        }
    }

    private void startPaymentFlow() {
        mTransaction =
                PaymentUtils.getTransactionUrl(getContext(), getServiceID(),
                        getCallback().getParamsForEDS(), new PaymentUtils.TransactionResponseListener() {
                            @Override
                            public void onResponseReceived(Transaction response) {
                                toggleLoader(false);
                                // Casts the context to BaseServiceActivity, so the button must be
                                // hosted there; the fragment replaces R.id.container and is added
                                // to the back stack.
                                DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(response, getServiceID());
                                ((BaseServiceActivity) getContext()).getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                            }

                            @Override
                            public void onError(int code, final String response) {
                                toggleLoader(false);
                                // A code of 0 shows the no-network message; 2000 and 1000 both map
                                // to the same timeout text.
                                if (code == 0) {
                                    GlobalUtils.showErrorDialog(getContext().getString(R.string.network_not_available), getContext());
                                } else if (code == Constants.UNAUTHORIZED) {
                                    GlobalUtils.forbiddenError(getContext());
                                } else if (code == 400) {
                                    GlobalUtils.showErrorDialog(getContext().getString(R.string.error_invalid_value_400), getContext());
                                } else if (code == 2000) {
                                    GlobalUtils.showErrorDialog(getContext().getString(R.string.connection_timeout), getContext());
                                } else if (code == 1000) {
                                    GlobalUtils.showErrorDialog(getContext().getString(R.string.connection_timeout), getContext());
                                } else if (code == 405) {
                                    // Code 405 uses the overload that takes a separate title and
                                    // message.
                                    GlobalUtils.showErrorDialog(getContext().getString(R.string.title_attention),
                                            getContext().getString(R.string.invalid_bill_bank_number), getContext());
                                } else {
                                    // Any code not matched above, including other HTTP codes,
                                    // shows the generic technical-error message.
                                    GlobalUtils.showErrorDialog(getContext().getString(R.string.dialog_technical_error), getContext());
                                }
                            }
                        });
    }
}
