/*
 * Builds a payment form for service P21_03 with a payer IIN, name fields, an amount and a tax
 * department picked in TaxEntityView, and starts a transaction for it. GetPerson is given the IIN
 * and name fields and starts its request as soon as the view is inflated. Text edits, department
 * changes and GetPerson callbacks all run validateForm, which enables the pay button. A click
 * checks the amount range, disables the form and asks PaymentUtils for a transaction. On success
 * the gateway fragment replaces this one; on failure the form is re-enabled and an error dialog is
 * shown.
 */
package kz.fentabex.egov.mgov.fragment.s2103;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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

public class RequestFragment extends ServiceInformationFragment implements
        TextWatcher, View.OnClickListener, GetPerson.GetPersonInterface, StateChangeListener {

    /**
     * Lowest amount accepted on pay; anything below 5, including unparsable input mapped to -1, is
     * rejected.
     */
    private static final double MINIMUM_PRICE = 5;
    /**
     * Highest accepted amount, equal to 99,999,999,999.
     */
    private static final double MAXIMUM_PRICE = 9.9999999999E10;

    private TaxEntityView mTaxEntityComponent;
    private GetPerson mGetPerson;
    private EditText mINNEditText;
    private EditText mAmountEditText;
    private ButtonWithLoader mPayButton;

    /**
     * Pending transaction request, checked in onStop so a running task is cancelled when the
     * fragment stops.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    public RequestFragment() {
    }

    /**
     * Builds the fragment with the given arguments attached, so they come back through
     * getArguments after the fragment is recreated.
     */
    public static RequestFragment newInstance(Bundle args){
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_21_03_request, container, false);

        // Department selection changes reach onStateChange, which revalidates the form.
        mTaxEntityComponent = (TaxEntityView) v.findViewById(R.id.tax_entity_component);
        mTaxEntityComponent.setOnStateChangeListener(this);
        mTaxEntityComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Department load errors use errorDialogCloseListener, so closing that dialog also
                // finishes the activity.
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });

        mINNEditText = (EditText) v.findViewById(R.id.inn_edittext);
        // The stored IIN is filled in before GetPerson is built and started, so the first lookup
        // can use it.
        mINNEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mGetPerson = new GetPerson(getActivity(), this, getServicePrefix(),
                mINNEditText,
                (EditText) v.findViewById(R.id.first_name_edittext),
                (EditText) v.findViewById(R.id.last_name_edittext),
                (EditText) v.findViewById(R.id.middle_name_edittext));
        mGetPerson.startRequest();

        mAmountEditText = (EditText) v.findViewById(R.id.amount_edittext);

        mPayButton = (ButtonWithLoader) v.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);
        // Both fields hide the soft keyboard when they lose focus.
        mINNEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    hideKeyboard(v);
                }
            }
        });
        mAmountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);
        // The amount watcher is added only after every view field is assigned, because
        // onTextChanged reads all of them in validateForm.
        mAmountEditText.addTextChangedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // GetPerson watches the IIN field only between onStart and onStop, so edits made while
        // stopped start no lookup.
        mINNEditText.addTextChangedListener(mGetPerson);
    }

    @Override
    public void onStop(){
        super.onStop();
        mINNEditText.removeTextChangedListener(mGetPerson);
        // Only a task still RUNNING is cancelled; a finished or pending task is left alone.
        if(mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING){
            mTransaction.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mINNEditText.removeTextChangedListener(this);
        mAmountEditText.removeTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // The keyboard is hidden above for any click; only the pay button goes on to validate and
        // submit.
        if(v.getId()==R.id.pay_button) {
            double amount;
            try {
                // Empty or non-numeric text throws NumberFormatException and becomes -1, which the
                // range check below rejects. For example "4.5" fails as too low, and "100" passes.
                amount = Double.parseDouble(mAmountEditText.getText().toString().trim());
            } catch (NumberFormatException e) {
                amount = -1;
            }
            if(amount < MINIMUM_PRICE || amount > MAXIMUM_PRICE) {
                // The interval message is formatted with both bounds, so the user sees the allowed
                // range.
                GlobalUtils.showErrorDialog(String.format(
                        getActivity().getString(R.string.bad_value_interval),
                        MINIMUM_PRICE,
                        MAXIMUM_PRICE), getActivity());
                return;
            }
            // The form is locked with the loader showing until the request ends; only onError
            // unlocks it.
            enableButtons(false);
            JSONObject args = new JSONObject();
            try {
                args.put("debtorIin", mINNEditText.getText());
                args.put("amount", mAmountEditText.getText());
                // A JSONException is only printed, so the request still goes out with whatever
                // keys were added.
                args.put("taxDepartmentId", mTaxEntityComponent.getSelectedId());
            } catch (JSONException e){
                e.printStackTrace();
            }
            mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), args, new PaymentUtils.TransactionResponseListener() {
                @Override
                public void onResponseReceived(Transaction transaction) {
                    // On success the gateway fragment replaces this one and is added to the back
                    // stack, so Back returns to this form.
                    Fragment fragment = DefaultServiceGatewayFragment
                            .newInstance(transaction, getServicePrefix());
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment).addToBackStack(null).commit();
                }

                @Override
                public void onError(int code, String description) {
                    enableButtons(true);
                    // Code 0 is shown as no network, codes 2000 and 1000 as a timeout, 400 as an
                    // invalid value, and the unauthorized code goes to the forbidden handler. Any
                    // other code shows a generic technical error.
                    if(code == 0){
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    }else if(code == Constants.UNAUTHORIZED){
                        GlobalUtils.forbiddenError(getActivity());
                    }else if(code == 400){
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                    }else if(code == 2000 || code == 1000){
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                    }else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error), getActivity());
                    }
                }
            });
        }
    }

    /**
     * True unlocks the inputs and hides the loader, false locks them and shows it; the pay button
     * loader is the inverse of the status.
     */
    public void enableButtons(boolean status){
        mPayButton.toggleLoader(!status);
        mTaxEntityComponent.setEnabled(status);
        mINNEditText.setEnabled(status);
        mAmountEditText.setEnabled(status);
    }

    /**
     * The pay button is disabled first and enabled only when all four checks pass. The IIN must be
     * exactly 12 trimmed characters, the amount must be non-empty, a department id above 0 must be
     * selected and GetPerson must accept the IIN. The amount's numeric range is checked only on
     * click.
     */
    private void validateForm(){
        mPayButton.setEnabled(false);
        if(mINNEditText.getText().toString().trim().length() == 12
                && mAmountEditText.getText().toString().trim().length() > 0
                && mTaxEntityComponent.getSelectedId() > 0 && mGetPerson.isValidIIN()){
            mPayButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit of the amount field revalidates the form.
        validateForm();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P21_03.get();
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onStateChange() {
        validateForm();
    }

    @Override
    public void onUpdateIIn() {
        validateForm();
    }

    /**
     * Used for department load errors: closing the dialog dismisses it and ends the whole
     * activity, not just this fragment.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };
}
