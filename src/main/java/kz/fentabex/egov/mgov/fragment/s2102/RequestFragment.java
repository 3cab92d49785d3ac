/*
 * Collects a tax payment request and hands the resulting transaction to a payment gateway screen.
 * The form holds a payer IIN (prefilled from shared preferences, with name fields filled by
 * GetPerson), a VIN, a price, a tax department, a transport type and a tax period. Every text
 * change, picker choice and department change runs validateForm, which enables the pay button only
 * when all inputs pass. onClick checks the price range, sends the data through
 * PaymentUtils.getTransactionUrl, and on success replaces the container with
 * DefaultServiceGatewayFragment. Listeners and network requests are attached and released in
 * matching lifecycle pairs, and requests are tagged with the service prefix so they can be
 * cancelled together.
 */
package kz.fentabex.egov.mgov.fragment.s2102;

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

public class RequestFragment extends ServiceInformationFragment implements
        TextWatcher,
        View.OnClickListener,
        GetPerson.GetPersonInterface,
        StateChangeListener {
    /**
     * Inclusive upper bound used by onClick: a price equal to it is accepted, and anything above
     * it shows the bad_value_interval dialog.
     */
    private static final double MAXIMUM_PRICE = 999999999.00;
    /**
     * Inclusive lower bound: "5" passes, while "4.99" is rejected before any request is sent.
     */
    private static final double MINIMUM_PRICE = 5;
    /**
     * Matches up to ten integer digits followed by exactly one decimal digit, e.g. "12.5" or ".5",
     * but not "12" or "12.50".
     */
    public final RegularExpression amountRegex1Digit =
            new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{1})$");
    /**
     * Same shape with exactly two decimal digits, e.g. "123.45". Both patterns are passed to
     * GlobalUtils.verify2DigitalPlaces together with the price field.
     */
    public final RegularExpression amountRegex2Digits =
            new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{2})$");
    public static final RegularExpression vinValidation = new RegularExpression("^[a-zA-Z0-9]{6,17}$");
    private EditText mIinEditText;
    private EditText mVINEditText;
    private EditText mPriceEditText;
    private TaxEntityView mTaxEntityComponent;
    private MGOVPicker mTransportTypePicker;
    private MGOVPicker mTaxPeriodPicker;
    private ButtonWithLoader mPayButton;
    private CustomDialog mDialogTransportType;
    private CustomDialog mDialogTaxPeriod;
    private GetPerson mGetPerson;
    /**
     * Handle to the running transaction task, kept so onStop can cancel it if the fragment stops
     * while the request is in flight.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    /**
     * Id chosen in the transport type dialog. It stays -1 until a pick is made, which keeps
     * validateForm's check for a value above 0 failing.
     */
    private int mTransportyTypeId = -1;
    /**
     * Year chosen in the tax period dialog. Like the transport type id, -1 means nothing is picked
     * yet and blocks the pay button.
     */
    private int mTaxPeriod = -1;

    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used as the service id and as the Volley tag for every request started here, so cancelAll
     * with this value stops all of them.
     */
    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P21_02.get();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Both dialogs are created before the views are inflated so the pickers can be bound to
        // them below and filled later in onViewCreated.
        mDialogTransportType = new CustomDialog(getActivity(), 2);
        mDialogTaxPeriod = new CustomDialog(getActivity(), 2);
        View view = inflater.inflate(R.layout.fragment_service_21_02_request, container, false);
        mTaxEntityComponent = (TaxEntityView) view.findViewById(R.id.tax_entity_component);
        mTaxEntityComponent.setOnStateChangeListener(this);
        // Any failure in the department lookup cancels every other request under this prefix, then
        // shows the HTTP error. Closing that dialog finishes the activity through
        // errorDialogCloseListener.
        mTaxEntityComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                RequestManager
                        .getInstance(getActivity())
                        .getRequestQueue()
                        .cancelAll(getServicePrefix());
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        // The saved IIN is set before any TextWatcher is attached, so this write triggers neither
        // validateForm nor GetPerson's watcher. The person lookup is therefore started explicitly
        // just below.
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mGetPerson = new GetPerson(getActivity(),
                this,
                getServicePrefix(),
                mIinEditText,
                (EditText) view.findViewById(R.id.first_name_edittext),
                (EditText) view.findViewById(R.id.last_name_edittext),
                (EditText) view.findViewById(R.id.middle_name_edittext));
        mGetPerson.startRequest();

        mVINEditText = (EditText) view.findViewById(R.id.vin_edittext);
        mPriceEditText = (EditText) view.findViewById(R.id.price_edittext);
        mTransportTypePicker = (MGOVPicker) view.findViewById(R.id.transport_type_picker);
        mTransportTypePicker.bindDialog(mDialogTransportType);
        mTaxPeriodPicker = (MGOVPicker) view.findViewById(R.id.tax_period_picker);
        mTaxPeriodPicker.bindDialog(mDialogTaxPeriod);
        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);

        // Each of the three fields runs hideKeyboard when it loses focus, and that also re-checks
        // the price decimals.
        mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });

        mVINEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });

        mPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        // The GetPerson watcher is added here and removed in onStop, so stopping and restarting
        // the fragment does not register it twice.
        super.onStart();
        mIinEditText.addTextChangedListener(mGetPerson);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the transport types. Once they arrive the dialog gets its items and the picker is
        // enabled, so no choice can be made before the data exists.
        DictionaryData.getTransportTypes(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<TransportType>>() {
                    @Override
                    public void onResponse(ArrayList<TransportType> response) {
                        mDialogTransportType.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The price field is normalised before each transport pick, in the
                                // same way as on focus loss and on payment.
                                GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
                                TransportType transportType = (TransportType) parent.getItemAtPosition(position);
                                mTransportyTypeId = transportType.getId();
                                mTransportTypePicker.setText(transportType.toString());
                                mDialogTransportType.dismiss();
                                validateForm();

                            }
                        });
                        mTransportTypePicker.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        RequestManager
                                .getInstance(getActivity())
                                .getRequestQueue()
                                .cancelAll(getServicePrefix());
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                });
        // Loads the tax periods as plain integers. A pick stores the year in mTaxPeriod and shows
        // it in the picker as text.
        DictionaryData.getPeriodList(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<Integer>>() {
                    @Override
                    public void onResponse(ArrayList<Integer> response) {
                        mDialogTaxPeriod.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
                                Integer period = (Integer) parent.getItemAtPosition(position);
                                mTaxPeriod = period;
                                mTaxPeriodPicker.setText(String.valueOf(period));
                                mDialogTaxPeriod.dismiss();
                                validateForm();

                            }
                        });
                        mTaxPeriodPicker.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        RequestManager
                                .getInstance(getActivity())
                                .getRequestQueue()
                                .cancelAll(getServicePrefix());
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                });
        // The fragment's own watchers are paired with the removals in onDestroyView, unlike the
        // GetPerson watcher, which is tied to start and stop.
        mIinEditText.addTextChangedListener(this);
        mVINEditText.addTextChangedListener(this);
        mPriceEditText.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mIinEditText.removeTextChangedListener(mGetPerson);
        // Cancels every pending request tagged with this service's prefix, including dictionary
        // and person lookups, when the screen leaves the foreground.
        RequestManager
                .getInstance(getActivity())
                .getRequestQueue()
                .cancelAll(getServicePrefix());
        // Only a task whose status is RUNNING is cancelled; a task that is pending or finished is
        // left alone.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING)
            mTransaction.cancel(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIinEditText.removeTextChangedListener(this);
        mVINEditText.removeTextChangedListener(this);
        mPriceEditText.removeTextChangedListener(this);
    }

    @Override
    public void onClick(final View v) {
        // The keyboard is hidden for any click before the view id is checked.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.pay_button:
                double price;
                try {
                    // An empty or non-numeric field, such as "" or "abc", throws
                    // NumberFormatException. The fallback of negative infinity is always below
                    // MINIMUM_PRICE, so that input falls into the error dialog instead of
                    // crashing.
                    price = Double.parseDouble(mPriceEditText.getText().toString().trim());
                } catch (NumberFormatException e) {
                    price = Double.NEGATIVE_INFINITY;
                }
                if (price < MINIMUM_PRICE ||
                        price > MAXIMUM_PRICE) {
                    GlobalUtils.showErrorDialog(String.format(
                                    getActivity().getString(R.string.bad_value_interval),
                                    MINIMUM_PRICE,
                                    MAXIMUM_PRICE
                            ),
                            getActivity());
                    return;
                }
                // Locks the inputs and shows the button loader while the request runs. Only
                // onError unlocks them; on success the fragment is replaced instead.
                enableButtons(false);
                // The amount below is parsed again after this call, so it uses whatever text
                // verify2DigitalPlaces leaves in the field.
                GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("debtorIin", mIinEditText.getText());
                    jsonData.put("amount",
                            Double.parseDouble(mPriceEditText.getText().toString().trim()));
                    jsonData.put("taxDepartmentId", mTaxEntityComponent.getSelectedId());
                    jsonData.put("taxPeriod", mTaxPeriod);
                    jsonData.put("transportTypeId", mTransportyTypeId);
                    jsonData.put("vin", mVINEditText.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The returned task is stored so onStop can cancel it.
                mTransaction = PaymentUtils.getTransactionUrl(
                        getActivity(),
                        getServicePrefix(),
                        jsonData,
                        new PaymentUtils.TransactionResponseListener() {
                            @Override
                            public void onResponseReceived(final Transaction transaction) {
                                // On success the gateway fragment replaces this one and is added
                                // to the back stack, so pressing back returns to this form.
                                DefaultServiceGatewayFragment df =
                                        DefaultServiceGatewayFragment
                                                .newInstance(
                                                        transaction,
                                                        getServicePrefix()
                                                );
                                getActivity()
                                        .getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, df)
                                        .addToBackStack(null).commit();
                            }

                            @Override
                            public void onError(final int statusCode, final String message) {
                                enableButtons(true);
                                // Status 0 shows the network_not_available string and UNAUTHORIZED
                                // goes to forbiddenError. A 400 is reported with the vin_error
                                // string, and the codes 2000 and 1000 share the connection_timeout
                                // string. Every other code falls back to server_fault.
                                if (statusCode == 0) {
                                    GlobalUtils
                                            .showErrorDialog(
                                                    getActivity().getString(R.string.network_not_available),
                                                    getActivity()
                                            );
                                } else if (statusCode == Constants.UNAUTHORIZED) {
                                    GlobalUtils.forbiddenError(getActivity());
                                } else if (statusCode == 400) {
                                    GlobalUtils
                                            .showErrorDialog(
                                                    getActivity().getString(R.string.vin_error),
                                                    getActivity()
                                            );
                                } else if (statusCode == 2000 || statusCode == 1000) {
                                    GlobalUtils
                                            .showErrorDialog(
                                                    getActivity().getString(R.string.connection_timeout),
                                                    getActivity()
                                            );
                                } else {
                                    GlobalUtils
                                            .showErrorDialog(
                                                    getActivity().getString(R.string.server_fault),
                                                    getActivity()
                                            );
                                }
                            }
                        }
                );

                break;
            default:
                break;
        }
    }

    /**
     * Runs on every text change, picker choice, department change and IIN update. For example, the
     * VIN "ABC12" has only five characters and keeps the button off, while "ABC123" passes. The
     * IIN must be exactly 12 characters after trimming, and GetPerson must also report it valid.
     */
    private void validateForm() {
        mPayButton.setEnabled(mIinEditText.getText().toString().trim().length() == 12
                && mVINEditText.getText().toString().trim().matches("^[a-zA-Z0-9]{6,17}$")
                && mPriceEditText.getText().toString().trim().length() > 0
                && mTaxEntityComponent.getSelectedId() > 0
                && mTransportyTypeId > 0
                && mTaxPeriod > 0
                && mGetPerson.isValidIIN());
    }

    @Override
    public void beforeTextChanged(final CharSequence s,
                                  final int start,
                                  final int count,
                                  final int after) {
        // do nothing
    }

    /**
     * validateForm runs on every keystroke in the IIN, VIN and price fields, so the button state
     * always follows the current text.
     */
    @Override
    public void onTextChanged(final CharSequence s,
                              final int start,
                              final int before,
                              final int count) {
        validateForm();
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // do nothing
    }

    /**
     * Called by TaxEntityView when its selection changes, so a department choice is included in
     * the form check.
     */
    @Override
    public void onStateChange() {
        validateForm();
    }

    /**
     * A single switch for the busy state: false shows the loader and disables every input, and
     * true reverses both.
     */
    public void enableButtons(boolean enable) {
        mPayButton.toggleLoader(!enable);
        mIinEditText.setEnabled(enable);
        mVINEditText.setEnabled(enable);
        mPriceEditText.setEnabled(enable);
        mTaxEntityComponent.setEnabled(enable);
        mTransportTypePicker.setEnabled(enable);
        mTaxPeriodPicker.setEnabled(enable);
        mPriceEditText.setEnabled(enable);
    }

    /**
     * Hides the keyboard using the token of the view that lost focus, then normalises the price
     * decimals no matter which field it was.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
    }

    /**
     * Called by GetPerson after it updates the IIN data, so its isValidIIN result is applied to
     * the button.
     */
    @Override
    public void onUpdateIIn() {
        validateForm();
    }

    /**
     * Shared by all the dictionary and department error handlers: dismissing the error dialog
     * closes the whole activity, because the form cannot work without that data.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener
            = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };
}
