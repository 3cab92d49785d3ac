/*
 * Takes a payment from one debtor: an IIN (prefilled and looked up by GetPerson), an amount, and a
 * tax department chosen in TaxEntityView. validateForm enables the pay button from the field
 * contents, and onClick checks the amount range before requesting a transaction from PaymentUtils.
 * A successful response replaces the container with a gateway fragment. An error re-enables the
 * form and shows a dialog chosen by error code. The price watcher lives from onViewCreated to
 * onDestroyView, and the IIN watcher from onStart to onStop.
 */
package kz.fentabex.egov.mgov.fragment.s2030;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.GetPerson;
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.components.TaxEntityView;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener, GetPerson.GetPersonInterface, StateChangeListener {

    /**
     * Both bounds are inclusive, because onClick rejects only values strictly below MINIMUM_PRICE
     * or strictly above MAXIMUM_PRICE.
     */
    private static final double MAXIMUM_PRICE = 9.9999999999E10;
    private static final double MINIMUM_PRICE = 5;

    private EditText mIinEditText;
    private EditText mPriceEditText;
    private ButtonWithLoader mPayButton;
    private TaxEntityView mTaxEntityComponent;
    private PaymentUtils.TransactionRetrieve mTransaction;

    private GetPerson mGetPerson;

    /**
     * Used for HTTP errors from the tax department component: closing the dialog also finishes the
     * host activity.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_service_20_30_request, container, false);;

        mTaxEntityComponent = (TaxEntityView) view.findViewById(R.id.tax_entity_component);
        mTaxEntityComponent.setOnStateChangeListener(this);
        mTaxEntityComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });

        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        // The text is set before onStart attaches the IIN watcher, so no lookup fires here;
        // startRequest below runs the first lookup explicitly.
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));

        // Name fields are passed in first, last, middle order to match GetPerson's constructor.
        mGetPerson = new GetPerson(getActivity(), this, this.getServicePrefix(), mIinEditText,
                (EditText) view.findViewById(R.id.first_name_edittext),
                (EditText) view.findViewById(R.id.last_name_edittext),
                (EditText) view.findViewById(R.id.middle_name_edittext));
        mGetPerson.startRequest();

        mPriceEditText = (EditText) view.findViewById(R.id.price_edittext);

        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);

        // Hides the keyboard whenever the IIN field loses focus; the price field below does the
        // same.
        mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attached once per view and removed in onDestroyView, so recreating the view does not
        // leave two watchers on the field.
        mPriceEditText.addTextChangedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        mIinEditText.addTextChangedListener(mGetPerson);
    }

    @Override
    public void onStop() {
        super.onStop();

        mIinEditText.removeTextChangedListener(mGetPerson);

        // Cancels a pending transaction so its callbacks do not run against a stopped fragment.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mIinEditText.removeTextChangedListener(mGetPerson);
        mPriceEditText.removeTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

        if (view.getId() == R.id.pay_button) {
            // For example, "4.99" is below 5 and shows the interval error without sending
            // anything, while "5" passes.
            if (Double.parseDouble(mPriceEditText.getText().toString().trim()) < MINIMUM_PRICE
                    || Double.parseDouble(mPriceEditText.getText().toString().trim()) > MAXIMUM_PRICE ) {
                GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_interval), MINIMUM_PRICE, MAXIMUM_PRICE), getActivity());
                return;
            }

            // Locks the inputs and shows the loader so the request cannot be sent twice; onError
            // unlocks them, and success navigates away.
            enableButtons(false);

            JSONObject data = new JSONObject();

            try {
                data.put("debtorIin", mIinEditText.getText());
                data.put("amount", mPriceEditText.getText());
                data.put("taxDepartmentId", mTaxEntityComponent.getSelectedId());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            Log.v("app send parameters", data.toString());

            mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), data, new PaymentUtils.TransactionResponseListener() {
                @Override
                public void onResponseReceived(Transaction transaction) {
                    DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, getServicePrefix());
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                }

                @Override
                public void onError(int errorCode, String description) {
                    enableButtons(true);
                    // Code 0 is shown as no network, UNAUTHORIZED goes to the forbidden handler,
                    // and 400 is shown as an invalid value; any code not matched below gets the
                    // generic technical error.
                    if (errorCode == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    } else if (errorCode == Constants.UNAUTHORIZED) {
                        GlobalUtils.forbiddenError(getActivity());
                    } else if (errorCode == 400) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                    } else if (errorCode == 2000 || errorCode == 1000) {
                        // timeout error codes
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                    }
                    else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.tech_error), getActivity());
                    }
                }
            });
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P20_30.get();
    }

    public void hideKeyboard(View v) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        validateForm();
    }

    @Override
    public void onUpdateIIn() {
        validateForm();
    }

    private void validateForm() {
        // The price must parse to a value above zero, and the IIN must trim to 12 characters and
        // pass GetPerson. For example, "abc" parses to 0 and keeps the button disabled, while "3"
        // enables it even though onClick will reject it. The selected tax department is not
        // checked here.
        mPayButton.setEnabled(
            mIinEditText.getText().toString().trim().length() == 12 &&
            !mPriceEditText.getText().toString().trim().isEmpty() &&
            parsePriceOrZero(mPriceEditText.getText().toString().trim()) > 0 &&
            mGetPerson.isValidIIN()
        );
    }

    /**
     * Turns unparsable text into 0 so validation treats it as invalid instead of throwing.
     */
    private static double parsePriceOrZero(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Passing false disables the IIN, price and tax department inputs and shows the pay button's
     * loader; passing true reverses both.
     */
    public void enableButtons(boolean enable) {
        mIinEditText.setEnabled(enable);
        mPriceEditText.setEnabled(enable);
        mTaxEntityComponent.setEnabled(enable);
        mPayButton.toggleLoader(!enable);
    }


    @Override
    public void onStateChange() {
        validateForm();
    }

}
