/*
 * Confirms a land-tax payment. It shows the receipts passed in the arguments, an amount field and
 * a pay button. The adapter reports totals back through `updateTotalAmount`, and each resume also
 * resets the field to the receipts' total. Pressing pay builds a JSON payload from the adapter and
 * locks the inputs. It then starts a `PaymentUtils` transaction under the K10_01 prefix. Success
 * opens the payment gateway fragment on the back stack. Failure unlocks the inputs and shows a
 * dialog chosen by error code. `onStop` cancels a transaction that is still running.
 */
package kz.fentabex.egov.mgov.fragment.s1001;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.adapters.ReceiptsAdapter;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.model.Receipts;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONObject;

/**
 * Acts as the receipts adapter's callback target. `updateTotalAmount` and `hideKeyboard` are
 * overrides the adapter or base class can call.
 */
public class ConfirmationPaymentLandTax extends BaseFragment implements View.OnClickListener, ReceiptsAdapter.ReceiptsAdapterInterface{
    private EditText mAmount;
    private ButtonWithLoader mPay;
    private ListView mReceipts;

    /**
     * Kept so `onStop` can cancel the background request if the user leaves mid-payment.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    /**
     * Comes from the `EXTRA_RECEIPTS` argument. `newInstance` must receive a Bundle containing it,
     * because `onResume` dereferences it without a null check.
     */
    private Receipts mReceiptsData;

    public static ConfirmationPaymentLandTax newInstance(Bundle data) {
        ConfirmationPaymentLandTax fragment = new ConfirmationPaymentLandTax();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_10_01_payment_land_amount, container, false);

        mReceiptsData = (Receipts) getArguments().getSerializable(ExtrasUtils.EXTRA_RECEIPTS);

        mReceipts = (ListView) v.findViewById(R.id.listViewMyReceipts);
        mReceipts.setAdapter(new ReceiptsAdapter(this, getActivity(), mReceiptsData));

        mPay = (ButtonWithLoader) v.findViewById(R.id.pay_button);
        mPay.setOnClickListener(this);


        mAmount = (EditText) v.findViewById(R.id.amount);

        // Losing focus hides the soft keyboard for the amount field.
        mAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });

        mAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pay button is enabled only while the field has text. Clearing it disables
                // payment, and any `setText`, including from the adapter, re-runs this check.
                if (s.length() > 0) {
                    mPay.setEnabled(true);
                } else {
                    mPay.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseServiceActivity) getActivity()).showHeader(true);

        // Runs on every resume, so edits to the field are replaced by the receipts' total.
        // `Double.toString` yields forms such as "1500.0".
        mAmount.setText(Double.toString(mReceiptsData.getCountAmoutToPay()));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a task still in the RUNNING state is cancelled. `cancel(true)` allows its thread to
        // be interrupted.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is dismissed for any click before the id is examined.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.pay_button: {
                // Disables the amount field and shows the button's loader while the request is in
                // flight.
                enableButtons(false);

                // The adapter builds the request body from its receipts, and the user's stored IIN
                // is passed for both arguments. The adapter is then disabled until one of the
                // callbacks re-enables it.
                JSONObject jsonData =  ((ReceiptsAdapter)mReceipts.getAdapter()).getJSONObject(SharedPreferencesUtils.getIin(getActivity()),SharedPreferencesUtils.getIin(getActivity()));
                ((ReceiptsAdapter)mReceipts.getAdapter()).setEnabled(false);

                mTransaction = PaymentUtils.getTransactionUrl(getActivity(), ServicePrefixEnum.K10_01.get(), jsonData, new PaymentUtils.TransactionResponseListener() {
                    @Override
                    public void onResponseReceived(Transaction transaction) {
                        ((ReceiptsAdapter)mReceipts.getAdapter()).setEnabled(true);

                        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, ServicePrefixEnum.K10_01.get());

                        // Added to the back stack so pressing back returns to this confirmation
                        // screen.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        ((ReceiptsAdapter)mReceipts.getAdapter()).setEnabled(true);
                        enableButtons(true);

                        // Error code 0 means no network, `UNAUTHORIZED` goes to `forbiddenError`,
                        // 400 means an invalid value, and 1000 or 2000 means a timeout. Any other
                        // code shows the generic technical-error dialog.
                        if (errorCode == 0) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                        } else if (errorCode == Constants.UNAUTHORIZED) {
                            GlobalUtils.forbiddenError(getActivity());
                        } else if (errorCode == 400) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                        } else if (errorCode == 2000 || errorCode == 1000) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                        } else {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error), getActivity());
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * With `false`, the amount field locks and the loader shows on the pay button. With `true`,
     * the field unlocks and the loader hides.
     */
    public void enableButtons(boolean enable) {
        mAmount.setEnabled(enable);
        mPay.toggleLoader(!enable);
    }

    @Override
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void updateTotalAmount(String amount) {
        // Setting the text fires the TextWatcher, so the pay button's enabled state follows the
        // new amount.
        mAmount.setText(amount);
    }
}
