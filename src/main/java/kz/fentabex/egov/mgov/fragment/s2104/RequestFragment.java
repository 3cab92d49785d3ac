/*
 * Runs the payment-request form for one tax service: it loads payment purposes, tax periods and
 * tax types into picker dialogs, and looks up the payer's name from the entered IIN. Each picker
 * choice, keystroke, IIN update and tax-department change re-runs validateForm, which alone
 * decides the final state of the Pay button. Pressing Pay checks the amount range, builds a JSON
 * request and starts a transaction task; success opens the gateway fragment and errors re-enable
 * the form. The IIN watcher exists only between onStart and onStop, and all Volley requests tagged
 * with the service prefix are cancelled when the view is destroyed.
 */
package kz.fentabex.egov.mgov.fragment.s2104;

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
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.GetPerson;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.components.TaxEntityView;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.PaymentPurpose;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.model.TransportType;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener,
        GetPerson.GetPersonInterface, StateChangeListener  {

    /**
     * VIN rule of 6 to 17 ASCII letters or digits: "ABC123" matches, while "AB12" (too short) or
     * "ABC-123" (hyphen) do not; validateForm repeats the same pattern through String.matches on
     * the trimmed text.
     */
    public static final RegularExpression vinValidation = new RegularExpression("^[a-zA-Z0-9]{6,17}$");
    /**
     * Pay click rejects amounts below this value; validateForm's separate check of more than 4.99F
     * keeps the button disabled for such amounts before a click.
     */
    private static final double MINIMUM_PRICE = 5;
    /**
     * Upper bound of 999,999,999 checked on Pay click, together with MINIMUM_PRICE, and shown in
     * the bad-value dialog.
     */
    private static final double MAXIMUM_PRICE = 9.99999999E08;

    private MGOVPicker mTaxTypeBtn;

    // dialog for picking type of tax deduction
    private CustomDialog TaxTypeDialog;

    /**
     * Arguments are attached before the fragment is added, so the framework keeps them across
     * recreation.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private MGOVPicker mTransportTypeButton;

    private TaxEntityView mTaxEntityComponent;

    private ButtonWithLoader mPayButton;

    private EditText mAmount;

    private EditText mVinCode;

    private MGOVPicker mPurposeButton;

    private MGOVPicker mTimeButton;

    private CustomDialog PurposePaymentDialog;

    // dialog for picking type of transport
    private CustomDialog TypeTransportDialog;

    // dialog for picking tax period
    private CustomDialog TaxPeriodDialog;

    private int mTransportTypeId;

    private EditText mIIN;

    private PaymentUtils.TransactionRetrieve mTransaction;

    private int mIDPurpose;

    private int mYear;

    /**
     * Starts at -1 so that validateForm's tax-type clause (id 1, or greater than 1) fails until a
     * tax type is picked.
     */
    private int mIDTaxType = -1;

    private GetPerson mGetPerson;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The four dialogs are created before the layout is inflated so that the pickers can bind
        // them just below; their items arrive later from the dictionary callbacks.
        TaxTypeDialog = new CustomDialog(getActivity(), 2);
        PurposePaymentDialog = new CustomDialog(getActivity(), 2);
        TypeTransportDialog = new CustomDialog(getActivity(), 2);
        TaxPeriodDialog = new CustomDialog(getActivity(), 2);
        mIIN = new EditText(getActivity());

        // get references to buttons
        View view = inflater.inflate(R.layout.fragment_service_21_04_request, container, false);

        mTaxTypeBtn = (MGOVPicker) view.findViewById(R.id.tax_type_btn);
        mTransportTypeButton = (MGOVPicker) view.findViewById(R.id.transport_type_button);

        mTaxEntityComponent = (TaxEntityView) view.findViewById(R.id.tax_entity_component);
        // The tax-department component calls back onStateChange, which re-validates the form when
        // its selection changes.
        mTaxEntityComponent.setOnStateChangeListener(this);
        // A failed department load cancels every request tagged with this service prefix and shows
        // the HTTP error; closing that dialog finishes the activity through
        // errorDialogCloseListener.
        mTaxEntityComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });

        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);
        // disabled until the form is valid
        mPayButton.setEnabled(false);

        mAmount = (EditText) view.findViewById(R.id.price_edittext);
        // Both fields share one watcher, so each edit of the amount or VIN re-runs validateForm.
        mAmount.addTextChangedListener(validationWatcher);
        mVinCode = (EditText) view.findViewById(R.id.vin_edittext);
        mVinCode.addTextChangedListener(validationWatcher);

        mPurposeButton = (MGOVPicker) view.findViewById(R.id.purpose_button);
        mTimeButton = (MGOVPicker) view.findViewById(R.id.tax_period_button);

        mTaxTypeBtn.bindDialog(TaxTypeDialog);
        mPurposeButton.bindDialog(PurposePaymentDialog);
        mTransportTypeButton.bindDialog(TypeTransportDialog);
        mTimeButton.bindDialog(TaxPeriodDialog);

        // get purposes of payment
        DictionaryData.getPurposePayment(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<PaymentPurpose>>() {
                    @Override
                    public void onResponse(ArrayList<PaymentPurpose> response) {
                        PurposePaymentDialog.setTitle(R.string.choose_payment_purpose);
                        // The response is copied into a new list for the dialog; a pick stores the
                        // purpose id, which validateForm requires to be greater than 0.
                        PurposePaymentDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PaymentPurpose purpose = (PaymentPurpose) parent.getItemAtPosition(position);
                                mPurposeButton.setText(purpose.toString());
                                mIDPurpose = purpose.id;
                                PurposePaymentDialog.dismiss();
                                validateForm();
                            }
                        });
                        // The picker is enabled only after its dialog has items, so it cannot open
                        // an empty list.
                        mPurposeButton.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                });

        // get tax period list
        DictionaryData.getPeriodList(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<Integer>>() {
            @Override
            public void onResponse(ArrayList<Integer> response) {
                TaxPeriodDialog.setTitle(R.string.dialog_tax_period);
                TaxPeriodDialog.setItems(new ArrayList(response),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Integer item = (Integer) parent.getItemAtPosition(position);
                                mTimeButton.setText(String.valueOf(item));
                                mYear = item;
                                TaxPeriodDialog.dismiss();
                                validateForm();
                            }
                        });
                mTimeButton.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });

        // get tax types which are going to be supported by this UI
         DictionaryData.getTaxTypes(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<PaymentPurpose>>() {
             @Override
             public void onResponse(ArrayList<PaymentPurpose> response) {
                 TaxTypeDialog.setTitle(R.string.title_tax_type);
                 TaxTypeDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                     @Override
                     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                         PaymentPurpose item = (PaymentPurpose) parent.getItemAtPosition(position);
                         mTaxTypeBtn.setText(item.toString());
                         mIDTaxType = item.id;
                         // Choosing the first list entry shows the transport block and starts a
                         // transport-type load in handleCarTaxSelected; any other entry hides the
                         // block but still starts that load.
                         if (position == 0) { // 0 is car transport tax
                             handleCarTaxSelected(true);

                             // This enables or disables Pay directly, but validateForm at the end
                             // of the handler always calls setEnabled again, so its result is the
                             // one that stays.
                             if (vinValidation.matches(mVinCode.getText().toString()) && mTransportTypeId > 0
                                     && mTaxEntityComponent.getSelectedId() > 0 && mAmount.getText().toString().trim().length() > 0
                                     && mYear > 0) {
                                 mPayButton.setEnabled(true);
                             } else {
                                 mPayButton.setEnabled(false);
                             }
                         } else { // other tax types, not specific to car transport
                             handleCarTaxSelected(false);
                             if (mTaxEntityComponent.getSelectedId() > 0 && mAmount.getText().toString().trim()
                                     .length() > 0 && mYear > 0) {
                                 mPayButton.setEnabled(true);
                             }
                         }

                         TaxTypeDialog.dismiss();
                         validateForm();
                     }
                 });
                 mTaxTypeBtn.setEnabled(true);
             }
         }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                 GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
             }
         });

        // The IIN field is prefilled from the stored user IIN, and GetPerson gets it together with
        // the three name fields; startRequest runs the lookup at once for that prefilled value.
        String userIin = SharedPreferencesUtils.getIin(getActivity());
        mIIN = (EditText) (view.findViewById(R.id.iin_edittext));
        mIIN.setText(userIin);
        mGetPerson = new GetPerson(getActivity(), (GetPerson.GetPersonInterface) this,
                getServicePrefix(),
                mIIN,
                (EditText) (view.findViewById(R.id.first_name_edittext)),
                (EditText) (view.findViewById(R.id.last_name_edittext)),
                (EditText) (view.findViewById(R.id.middle_name_edittext)));
        mGetPerson.startRequest();
        // Losing focus on an input hides the soft keyboard for that view's window.
        mIIN.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard(v);
            }
        });

        mVinCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard(v);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // GetPerson listens to IIN edits only while the fragment is started; it is removed again
        // in onStop so that edits made while stopped trigger no lookups.
        mIIN.addTextChangedListener(mGetPerson);
    }

    @Override
    public void onStop() {
        super.onStop();
        mIIN.removeTextChangedListener(mGetPerson);

        // A transaction task still running when the fragment stops is cancelled with interruption,
        // so its callback does not act on a screen that is going away.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING ) {
            mTransaction.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Every queued Volley request tagged with this service prefix is dropped, including the
        // dictionary and person lookups, once the view is gone.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled.
        InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.pay_button:
                // Range check on the trimmed amount: "4.5" is below 5 and shows the interval
                // dialog with both limits, then returns before any input is locked or any request
                // is made.
                if (Double.parseDouble(mAmount.getText().toString().trim()) < MINIMUM_PRICE
                        || Double.parseDouble(mAmount.getText().toString().trim()) > MAXIMUM_PRICE) {
                    GlobalUtils.showErrorDialog(
                            String.format(getActivity().getString(R.string.bad_value_interval),
                            MINIMUM_PRICE, MAXIMUM_PRICE), getActivity());
                    return;
                }
                // Locks the inputs and starts the Pay loader; only onError below undoes this,
                // through enableButtons(true).
                enableButtons(false);

                JSONObject object = new JSONObject();
                try {
                    // Transport type and VIN are added only when the tax type id is 1, the same id
                    // for which validateForm demands them.
                    if (mIDTaxType == 1) {
                        object.put("transportTypeId", mTransportTypeId);
                        object.put("vin", mVinCode.getText().toString());
                    }
                    object.put("debtorIin", mIIN.getText());
                    object.put("amount", Double.parseDouble(mAmount.getText().toString().trim()));
                    object.put("taxDepartmentId", mTaxEntityComponent.getSelectedId());
                    object.put("taxTypeId", mIDTaxType);
                    object.put("taxPeriod", mYear);
                    object.put("paymentPurposeId", mIDPurpose);
                    mPayButton.toggleLoader(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The task is kept in mTransaction so that onStop can cancel it while it runs.
                mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), object,
                        new PaymentUtils.TransactionResponseListener() {
                            @Override
                            public void onResponseReceived(Transaction transaction) {

                                DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment
                                        .newInstance(transaction, getServicePrefix());

                                // The gateway fragment replaces this one in the container and is
                                // added to the back stack, so Back returns to this form.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, fragment).addToBackStack(null).commit();
                            }

                            @Override
                            public void onError(int error_code, String description) {
                                // Inputs are re-enabled first, then the code picks a message: 0
                                // gives no-network, UNAUTHORIZED goes to forbiddenError, 400 gives
                                // the VIN error, 1000 or 2000 gives the timeout message, and any
                                // other code gives a technical error.
                                enableButtons(true);
                                if (error_code == 0) {
                                    GlobalUtils.showErrorDialog(
                                            getActivity().getString(R.string.network_not_available), getActivity());
                                } else if (error_code == Constants.UNAUTHORIZED) {
                                    GlobalUtils.forbiddenError(getActivity());
                                } else if (error_code == 400) {
                                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.vin_error), getActivity());
                                } else if (error_code == 2000 || error_code == 1000) {
                                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout),
                                            getActivity());
                                } else {
                                    GlobalUtils.showErrorDialog(
                                            getActivity().getString(R.string.dialog_technical_error), getActivity());
                                }
                            }
                        });
                break;
        }
    }

    // enables the Pay button when the form is valid
    private void validateForm() {
        // Stays 0 when the amount is empty or cannot be parsed (for example "abc"), which fails
        // the final more-than-4.99F check.
        float taxDeductionDebtPrice = 0;

        if (mAmount.getText().length() > 0) {
            try {
                taxDeductionDebtPrice = Float.parseFloat(mAmount.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Pay is enabled only if the tax type is 1 with a transport type and a trimmed VIN of 6 to
        // 17 letters or digits, or the tax type is above 1 with no transport fields needed, and
        // all the later checks also hold. The IIN must be 12 characters and accepted by GetPerson,
        // a department must be selected, and purpose and year must be positive. For example, tax
        // type 2 with amount "10" passes, while "4.99" fails because 4.99F is not more than 4.99F.
        mPayButton.setEnabled(((mIDTaxType == 1 && mTransportTypeId > 0
                && mVinCode.getText().toString().trim().matches("^[a-zA-Z0-9]{6,17}$"))
                || mIDTaxType > 1)
                && mIIN.getText().toString().length() == 12 && mGetPerson.isValidIIN()
                && mTaxEntityComponent.getSelectedId() > 0 && mAmount.getText().toString().trim().length() > 0
                && mIDPurpose > 0 && mYear > 0 && taxDeductionDebtPrice > 4.99F);
    }

    // handles change of tax deduction type for request to be vehicle tax deduction
    private void handleCarTaxSelected(boolean show) {
        // Needs the inflated view, so it is only called from dialog callbacks that run after
        // onCreateView.
        View view = getView().findViewById(R.id.transport_tax_container);

        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        // get transport types
        DictionaryData.getTransportTypes(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<TransportType>>() {
            @Override
            public void onResponse(ArrayList<TransportType> response) {
                TypeTransportDialog.setTitle(R.string.title_transport_type);
                TypeTransportDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TransportType item = (TransportType) parent.getItemAtPosition(position);
                        mTransportTypeButton.setText(item.toString());
                        // The Pay state is re-checked right after this pick.
                        mTransportTypeId = item.getId();
                        TypeTransportDialog.dismiss();
                        validateForm();
                    }
                });

                mTransportTypeButton.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
    }

    // universal text change validation
    TextWatcher validationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateForm();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Applies one enabled state to the form inputs and the department component, and shows the Pay
     * loader when inputs are disabled and hides it when they are enabled.
     */
    public void enableButtons(boolean enable) {
        mAmount.setEnabled(enable);
        mVinCode.setEnabled(enable);
        mTaxTypeBtn.setEnabled(enable);
        mIIN.setEnabled(enable);
        mPurposeButton.setEnabled(enable);
        mTimeButton.setEnabled(enable);
        mTaxEntityComponent.setEnabled(enable);
        mPayButton.toggleLoader(!enable);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P21_04.get();
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onUpdateIIn() {
        validateForm();
    }

    /**
     * Used by every load error handler: dismissing the error dialog also finishes the host
     * activity, so a failed dictionary or department load closes the whole screen.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    @Override
    public void onStateChange() {
        validateForm();
    }
}
