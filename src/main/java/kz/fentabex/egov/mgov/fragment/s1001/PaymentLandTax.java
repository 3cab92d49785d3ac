/*
 * Runs the screen that starts a land tax payment. The user enters an account number, picks a city
 * from a list loaded through ServiceData.requestCities, then picks a payment center that a
 * background task loads for that city. mCityCodeSelected and mPaymentCenterCode are shared state:
 * a pick from the lists or a saved contract passed to onChooseElement fills them, and
 * validateForm, the save menu action and both tasks read them. Once the account number and both
 * codes are non-empty, the receipt button turns on. A second task then fetches receipts and opens
 * ConfirmationPaymentLandTax, and the save action stores the same values as a named contract.
 */
package kz.fentabex.egov.mgov.fragment.s1001;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.AutofillContactFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceData;
import kz.fentabex.egov.mgov.model.City;
import kz.fentabex.egov.mgov.model.CityPaymentCenter;
import kz.fentabex.egov.mgov.model.Contract;
import kz.fentabex.egov.mgov.model.Receipts;
import kz.fentabex.egov.mgov.model.UserLocation;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.Service1001Utils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Создание заявки оплаты земельного налога
 */
public class PaymentLandTax extends ServiceInformationFragment implements View.OnClickListener, AutofillContactFragment.OnChooseElementListener {


    /**
     * City list dialog; requestCities fills its items, and its loading indicator stays on while
     * payment centers load for a picked city.
     */
    private CustomDialog mCityDialog;
    /**
     * Payment center list dialog; handleCitiesPaymentCentersResult sets its items again after
     * every successful load.
     */
    private CustomDialog mPaymentCenterDialog;
    private ButtonWithLoader mShowReceipt;
    private MGOVPicker mCityPicker;
    private MGOVPicker mCityPickerPaymentCenter;
    private TextView mCityCenter;
    /**
     * Set only by picking from the city list; onChooseElement resets it to null, so onResume
     * rebuilds the city from mCityCodeSelected instead.
     */
    private City mCitySelected;
    /**
     * An empty string means no city is chosen; validateForm, the save action and requestCities all
     * test for empty rather than null.
     */
    private String mCityCodeSelected = "";
    private ImageButton mChooseContactButton;
    private AutoCompleteTextView mAccountNumberTextView;
    private ProgressDialog mProgressDialog;
    private ReceiptRetrieveAsyncTask mReceiptRetrieveAsyncTask;
    private CitiesPaymentCenterRetrieveAsyncTask mCitiesPaymentCenterRetrieveAsyncTask;
    /**
     * Set only by picking from the payment center list; cleared when the loaded list has no center
     * with mPaymentCenterCode.
     */
    private CityPaymentCenter mCityPaymentCenterSelected;
    /**
     * Holds the chosen center's paymentCenterType, not its display text; the text lives in
     * mCityPickerPaymentCenter.
     */
    private String mPaymentCenterCode = "";
    /**
     * Account number taken from a chosen contract and held until onResume writes it into the text
     * field.
     */
    private String mAccountNumber = "";
    private UserLocation mLocation;

    /**
     * The given bundle becomes the fragment arguments, so it survives recreation by the framework.
     */
    public static PaymentLandTax newInstance(Bundle params) {
        PaymentLandTax paymentLandTax = new PaymentLandTax();
        paymentLandTax.setArguments(params);
        return paymentLandTax;
    }

    @Override
    public void onChooseElement(Contract contract) {

        // Only fields are set here; onResume later moves these values into the views when this
        // fragment is shown again.
        mAccountNumber = contract.getNumberPretty(3);
        // Clearing both selections sends onResume down the requestCities path, which finds the
        // city by mCityCodeSelected and keeps the center only if mPaymentCenterCode is in the new
        // list.
        mCitySelected = null;
        mCityPaymentCenterSelected = null;

        try {
            // The contract's number is parsed as JSON and must have the cityCode and
            // paymentCenterCode keys, the same keys the save action writes into its params object.
            JSONObject contractJodObject = new JSONObject(contract.contractNumber);
            mCityCodeSelected = contractJodObject.getString("cityCode");
            mPaymentCenterCode = contractJodObject.getString("paymentCenterCode");
        } catch (JSONException e) {
            // On malformed JSON or a missing key both codes become empty, so the receipt button
            // stays off until the user picks again.
            e.printStackTrace();
            mCityCodeSelected = "";
            mPaymentCenterCode = "";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu add the save item for this fragment.
        setHasOptionsMenu(true);
        mCityDialog = new CustomDialog(getActivity(), 2);
        mPaymentCenterDialog = new CustomDialog(getActivity(), 2);
        View view = inflater.inflate(R.layout.fragment_service_10_01_city_pick, container, false);

        mChooseContactButton = (ImageButton) view.findViewById(R.id.choose_contact_button);

        // Guests get no saved-contract picker: the button is hidden and has no click listener.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mChooseContactButton.setOnClickListener(this);
        } else {
            mChooseContactButton.setVisibility(View.GONE);
        }

        mCityPicker = (MGOVPicker) view.findViewById(R.id.city_picker);
        mCityPicker.bindDialog(mCityDialog);
        mCityPickerPaymentCenter = (MGOVPicker) view.findViewById(R.id.city_payment_center);
        mCityPickerPaymentCenter.bindDialog(mPaymentCenterDialog);
        mCityCenter = (TextView) view.findViewById(R.id.payment_center);
        // The payment center label and picker stay hidden until handleCitiesPaymentCentersResult
        // shows them after a successful load.
        mCityCenter.setVisibility(View.GONE);
        mCityPickerPaymentCenter.setVisibility(View.GONE);
        mShowReceipt = (ButtonWithLoader) view.findViewById(R.id.show_receipt_button);
        mShowReceipt.setOnClickListener(this);

        mAccountNumberTextView = (AutoCompleteTextView) view.findViewById(R.id.account_number);

        // Each edit of the account number re-runs validateForm, so clearing the field disables the
        // receipt button at once.
        mAccountNumberTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                validateForm();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Losing focus hides the soft keyboard for the field that lost it.
        mAccountNumberTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        mCityCenter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });


        // Shown while cities load; the requestCities callbacks, the onResume branch with a
        // restored center, or onStop dismiss it.
        mProgressDialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.loading_popup));


        return view;
    }

    /**
     * The account number is trimmed first, so "   " counts as empty; both codes must be non-empty
     * too, e.g. a typed number with no payment center leaves the button off.
     */
    private void validateForm() {
        if (mAccountNumberTextView.getText().toString().trim().length() > 0 && !mPaymentCenterCode.equals("") && !mCityCodeSelected.equals("")) {
            mShowReceipt.setEnabled(true);
        } else {
            mShowReceipt.setEnabled(false);
        }
    }

    /**
     * On success this enables the city picker, fills the dialog and, when a city code is already
     * known, shows that city's name and loads its payment centers without any tap.
     */
    private void requestCities() {
        ServiceData.requestCities(getActivity(), new Response.Listener<City[]>() {
            @Override
            public void onResponse(final City[] cities) {
                // The response can arrive after the fragment has left its activity; returning
                // early avoids touching views and dialogs with no context.
                if (getActivity() == null) return;
                mCityPicker.setEnabled(true);
                mCityDialog.setItems(cities, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a city replaces the city code but keeps mPaymentCenterCode; the
                        // center list for the new city then keeps or drops that code.
                        mCitySelected = cities[position];
                        mCityCodeSelected = mCitySelected.code;
                        mCityPicker.setText(mCitySelected.toString());

                        // The city dialog stays open with its loader on;
                        // handleCitiesPaymentCentersResult dismisses it when the centers arrive or
                        // fail.
                        if (!mCityCodeSelected.equals("")) {
                            mCityDialog.toggleDataLoading(true);
                            mCitiesPaymentCenterRetrieveAsyncTask = new PaymentLandTax.CitiesPaymentCenterRetrieveAsyncTask();
                            mCitiesPaymentCenterRetrieveAsyncTask.execute(new String[0]);
                        } else {

                            // An item with an empty code loads no centers and turns the receipt
                            // button off.
                            mShowReceipt.setEnabled(false);
                            mCityDialog.dismiss();

                        }

                    }
                });
                // Preselects the city by code, e.g. a contract with cityCode matching
                // cities[3].code shows cities[3]'s name. When nothing matches the picker text
                // stays as it was, but centers are still requested for that code.
                if (!mCityCodeSelected.isEmpty()) {

                    for (int i = 0; i < cities.length; i++) {
                        if (cities[i].code.equals(mCityCodeSelected)) {
                            mCityPicker.setText(cities[i].toString());

                            break;
                        }
                    }
                    mCitiesPaymentCenterRetrieveAsyncTask = new PaymentLandTax.CitiesPaymentCenterRetrieveAsyncTask();
                    mCitiesPaymentCenterRetrieveAsyncTask.execute(new String[0]);
                }

                // Dismissed only after the dialog is filled, so the user cannot open the picker
                // while it is still empty.
                mProgressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // On failure the progress dialog closes and GlobalUtils.handleHttpError reports
                // the error; the city picker stays as it was.
                mProgressDialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseServiceActivity) getActivity()).showHeader(true);

        // Setting the text fires the TextWatcher, so validateForm runs with the restored account
        // number and codes. It is emptied then, so a later resume keeps what was typed.
        if (mAccountNumber.length() > 0) {
            // Setting the text fires the TextWatcher, so the form is checked again here.
            mAccountNumberTextView.setText(mAccountNumber);
            mAccountNumber = "";
        }


        // With no picked city (first show, or after a contract was chosen) the whole selection is
        // rebuilt from the codes by requestCities.
        if (mCitySelected == null) {

            requestCities();

        } else {

            // With a picked city its name shows at once; requestCities still runs so the dialog
            // gets items again after the view was recreated.
            mCityPicker.setEnabled(true);
            mCityCodeSelected = mCitySelected.code;
            mCityPicker.setText(mCitySelected.toString());
            requestCities();

            // No center picked yet: load the centers for the restored city.
            if (mCityPaymentCenterSelected == null) {
                mCitiesPaymentCenterRetrieveAsyncTask = new PaymentLandTax.CitiesPaymentCenterRetrieveAsyncTask();
                mCitiesPaymentCenterRetrieveAsyncTask.execute(new String[0]);
            } else {
                // A picked center is restored straight away so the form can be valid before the
                // reload finishes; the reload then keeps its name when the code is still in the
                // list.
                mPaymentCenterDialog.dismiss();
                mCityPickerPaymentCenter.setVisibility(View.VISIBLE);
                mCityPickerPaymentCenter.setEnabled(true);
                mPaymentCenterCode = mCityPaymentCenterSelected.paymentCenterType;
                mCityPickerPaymentCenter.setText(mCityPaymentCenterSelected.toString());
                mProgressDialog.dismiss();
                validateForm();
                mCitiesPaymentCenterRetrieveAsyncTask = new PaymentLandTax.CitiesPaymentCenterRetrieveAsyncTask();
                mCitiesPaymentCenterRetrieveAsyncTask.execute(new String[0]);
            }


        }

    }

    /**
     * Menu containing Save button
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.service1003, menu);
    }

    /**
     * Action to perform on save
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only action_save is handled here; any other item goes to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // Check all input fields and alert on error.
            if (mAccountNumberTextView.getText().toString().trim().isEmpty() || mCityCodeSelected.isEmpty() || mPaymentCenterCode.isEmpty()) {
                GlobalUtils.showErrorDialog(getResources().getString(R.string.not_valid_contract_form_k1001), getActivity());
                return true;
            }

            // Show dialog for typing contact name.
            final View contractNameView = LayoutInflater.from(getActivity()).inflate(R.layout.styled_edittext, null);
            // Input field inside the naming dialog; its text becomes the contract's name.
            final EditText nameEditText = (EditText) contractNameView.findViewById(R.id.name_edittext);
            final CustomDialog customDialog = new CustomDialog(getActivity(), 1, contractNameView);
            customDialog.setTitle(R.string.title_indicate_name);
            customDialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank name shows an error and leaves the naming dialog open for another
                    // try.
                    if (nameEditText.getText().toString().trim().length() != 0) {

                        // Create contract JSON
                        JSONObject contract = new JSONObject();
                        // Form values go into a nested object stored as a string under
                        // contractValue; the names are the trimmed picker texts.
                        JSONObject paramsObject = new JSONObject();
                        try {
                            contract.put("name", nameEditText.getText().toString());
                            contract.put("provider", "");

                            paramsObject.put("cityCode", mCityCodeSelected);
                            paramsObject.put("cityName", mCityPicker.getText().toString().trim());
                            paramsObject.put("paymentCenterCode", mPaymentCenterCode);
                            paramsObject.put("paymentCenterName", mCityPickerPaymentCenter.getText().toString().trim());
                            // The account number is stored as typed, without the trim used in the
                            // check above.
                            paramsObject.put("accountNumber", mAccountNumberTextView.getText().toString());

                            contract.put("contractValue", "" + paramsObject.toString());

                        } catch (JSONException e) {
                            // A JSON error is only logged; the request is still sent with whatever
                            // keys were put.
                            e.printStackTrace();
                        }

                        // Stored under this service's prefix and the value
                        // SharedPreferencesUtils.getIin returns for the user.
                        ServiceData.insertContract(getActivity(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()), contract, new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                // Success is reported through the same error dialog helper, with a
                                // success title.
                                GlobalUtils.showErrorDialog(getString(R.string.success), getString(R.string.contact_saved), getActivity());
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                            }
                        });

                        // The naming dialog closes as soon as the request is queued, without
                        // waiting for the response.
                        customDialog.dismiss();
                    } else {
                        GlobalUtils.showErrorDialog(getResources().getString(R.string.error_empty_name), getActivity());
                    }
                }
            });
            customDialog.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels queued Volley requests tagged with this service's prefix, so their callbacks do
        // not run once the fragment has stopped.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());

        // Closed here so the loading dialog does not stay on screen after the fragment stops.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Only running tasks are cancelled; AsyncTask then skips onPostExecute, so no result is
        // handled after stop.
        if (mReceiptRetrieveAsyncTask != null && mReceiptRetrieveAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mReceiptRetrieveAsyncTask.cancel(true);
        }

        if (mCitiesPaymentCenterRetrieveAsyncTask != null && mCitiesPaymentCenterRetrieveAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCitiesPaymentCenterRetrieveAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden for every click, before the view id is checked.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.choose_contact_button:

                // The contact list replaces this fragment on the back stack; a contract passed to
                // onChooseElement is applied by onResume on return.
                AutofillContactFragment autofillContactFragment = AutofillContactFragment.newInstance(getServicePrefix(), getActionBarTitle(), false);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, autofillContactFragment).addToBackStack(null).commit();

                break;
            case R.id.show_receipt_button:

                // Locks the inputs and shows the loader; handleReceiptResult unlocks them only on
                // failure, since success moves to another fragment.
                enableButtons(false);

                mReceiptRetrieveAsyncTask = new PaymentLandTax.ReceiptRetrieveAsyncTask();
                // The trimmed account number is the task's only argument, read as args[0] in
                // fetchReceipts.
                mReceiptRetrieveAsyncTask.execute(new String[]{mAccountNumberTextView.getText().toString().trim()});

                break;
        }
    }

    /**
     * Passing false shows the button loader and disables the text field and both pickers; true
     * reverses it.
     */
    public void enableButtons(boolean enabled) {
        mShowReceipt.toggleLoader(!enabled);
        mAccountNumberTextView.setEnabled(enabled);
        mCityPicker.setEnabled(enabled);
        mCityPickerPaymentCenter.setEnabled(enabled);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.K10_01.get();
    }


    /**
     * Hides the soft keyboard bound to the given view's window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /*
        Получение квитанции
    */
    private class ReceiptRetrieveAsyncTask extends AsyncTask implements DialogInterface.OnDismissListener {


        /**
         * Written by fetchReceipts on the background thread and read by handleReceiptResult on the
         * UI thread after the task finishes.
         */
        private Receipts mReceipts;

        @Override
        protected Object doInBackground(Object[] arg0) {
            // execute was given a String[], which Java passes as the varargs array itself, so this
            // cast holds.
            return fetchReceipts((String[]) arg0);
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns the String error code from fetchReceipts, so this cast
            // holds too.
            handleReceiptResult((String) result);
        }

        protected String fetchReceipts(String... args) {
            // An empty code means success, "0" means no network, and any other value is an
            // exception message, which may be null.
            String errorCode = "";
            String accountNumber = args[0];

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                errorCode = "0";
                return errorCode;
            }
            try {
                // mPaymentCenterCode is read at run time on the background thread, not captured
                // when the task was created.
                mReceipts = Service1001Utils.requestReceipts(getActivity(), accountNumber, mPaymentCenterCode);
            } catch (Exception e) {
                // The exception message becomes the error code; handleReceiptResult treats numeric
                // messages as status codes.
                errorCode = e.getMessage();
            }

            return errorCode;
        }

        protected void handleReceiptResult(String errorCode) {

            // Fails when no receipts came back, they lack a customerId, or the error code is null
            // or non-empty.
            if (mReceipts == null || mReceipts.customerId == null || errorCode == null || !errorCode.equals("")) {
                enableButtons(true);
                // Handle fetching error.
                if (errorCode != null && errorCode.matches("-?\\d+(\\.\\d+)?")) {
                    // 0 is the no-network case set by fetchReceipts, UNAUTHORIZED goes to
                    // forbiddenError, 2000 and 1000 show a timeout, 404 shows bill not found, and
                    // anything else shows a server fault.
                    if (Integer.parseInt(errorCode) == 0) {
                        GlobalUtils.showErrorDialog(PaymentLandTax.this.getActivity().getString(R.string.network_not_available), PaymentLandTax.this.getActivity());
                    } else if (Integer.parseInt(errorCode) == Constants.UNAUTHORIZED) {
                        GlobalUtils.forbiddenError(PaymentLandTax.this.getActivity());
                    } else if (Integer.parseInt(errorCode) == 2000 || Integer.parseInt(errorCode) == 1000) {
                        GlobalUtils.showErrorDialog(PaymentLandTax.this.getActivity().getString(R.string.connection_timeout), PaymentLandTax.this.getActivity());
                    } else if (Integer.parseInt(errorCode) == 404) {
                        GlobalUtils.showErrorDialog(PaymentLandTax.this.getActivity().getString(R.string.bill_number_info_not_found), PaymentLandTax.this.getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(PaymentLandTax.this.getActivity().getString(R.string.server_fault), PaymentLandTax.this.getActivity());
                    }
                } else {
                    GlobalUtils.showErrorDialog(PaymentLandTax.this.getActivity().getString(R.string.server_fault), PaymentLandTax.this.getActivity());
                }

            } else {
                Bundle args = new Bundle();
                // The receipts go as a serializable extra; this fragment goes on the back stack,
                // so Back returns to the filled form.
                args.putSerializable(ExtrasUtils.EXTRA_RECEIPTS, mReceipts);
                ConfirmationPaymentLandTax receiptPaymentFragment = ConfirmationPaymentLandTax.newInstance(args);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, receiptPaymentFragment).addToBackStack(null).commit();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // A dismissal before the task finishes cancels it and pops the top back stack entry.
            if (getStatus() != Status.FINISHED) {
                cancel(true);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }


    /*
    Получение центров оплаты по населенному пункту
     */

    private class CitiesPaymentCenterRetrieveAsyncTask extends AsyncTask implements DialogInterface.OnDismissListener {

        /**
         * Written in the background and then used by the item listener below, whose positions
         * index this array.
         */
        private CityPaymentCenter[] mCitiesPaymentCenters;

        @Override
        protected Object doInBackground(Object[] arg0) {
            return fetchCitiesPaymentCenters((String[]) arg0);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleCitiesPaymentCentersResult((String) result);
        }

        /**
         * Uses the same error code scheme as fetchReceipts and reads mCityCodeSelected when the
         * task runs.
         */
        protected String fetchCitiesPaymentCenters(String... args) {
            String errorCode = "";

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                errorCode = "0";
                return errorCode;
            }
            try {
                mCitiesPaymentCenters = Service1001Utils.requestCitiesPaymentCenters(getActivity(), mCityCodeSelected);
            } catch (Exception e) {
                errorCode = e.getMessage();
            }

            return errorCode;
        }

        protected void handleCitiesPaymentCentersResult(String errorCode) {

            // The city dialog was left open with a loader when a city was picked; both outcomes
            // close it first.
            mCityDialog.dismiss();
            mCityDialog.toggleDataLoading(false);

            // Unlike the receipt task, there is no 404 case here; it falls through to the server
            // fault message.
            if (errorCode == null || !errorCode.equals("")) {
                // Handle fetching error.
                if (errorCode != null && errorCode.matches("-?\\d+(\\.\\d+)?")) {
                    if (Integer.parseInt(errorCode) == 0) {
                        GlobalUtils.showErrorDialog(PaymentLandTax.this.getActivity().getString(R.string.network_not_available), PaymentLandTax.this.getActivity());
                    } else if (Integer.parseInt(errorCode) == Constants.UNAUTHORIZED) {
                        GlobalUtils.forbiddenError(PaymentLandTax.this.getActivity());
                    } else if (Integer.parseInt(errorCode) == 2000 || Integer.parseInt(errorCode) == 1000) {
                        GlobalUtils.showErrorDialog(PaymentLandTax.this.getActivity().getString(R.string.connection_timeout), PaymentLandTax.this.getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(PaymentLandTax.this.getActivity().getString(R.string.server_fault), PaymentLandTax.this.getActivity());
                    }

                } else {
                    GlobalUtils.showErrorDialog(PaymentLandTax.this.getActivity().getString(R.string.server_fault), PaymentLandTax.this.getActivity());
                }
            } else {


                // The center text is cleared, then set again only when the stored code is in the
                // list. A contract's code that matches keeps its name; after switching cities an
                // absent code is cleared.
                mCityPickerPaymentCenter.setText("");
                boolean centerFound = false;
                if (!mPaymentCenterCode.isEmpty()) {

                    for (int i = 0; i < mCitiesPaymentCenters.length; i++) {
                        if (mCitiesPaymentCenters[i].paymentCenterType.equals(mPaymentCenterCode)) {
                            mCityPickerPaymentCenter.setText(mCitiesPaymentCenters[i].toString());
                            centerFound = true;
                            break;
                        }
                    }
                }
                // An unmatched code is dropped along with the selection, so validateForm turns the
                // receipt button off.
                if (!centerFound) {
                    mPaymentCenterCode = "";
                    mCityPaymentCenterSelected = null;
                }
                validateForm();


                // The center label and picker show only after a successful load, even when no
                // center is preselected.
                mCityCenter.setVisibility(View.VISIBLE);
                mCityPickerPaymentCenter.setVisibility(View.VISIBLE);
                mCityPickerPaymentCenter.setEnabled(true);
                // A fresh listener per load captures this task's array, so a click indexes the
                // same list the dialog shows.
                mPaymentCenterDialog.setItems(mCitiesPaymentCenters, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mCityPaymentCenterSelected = mCitiesPaymentCenters[position];
                        mPaymentCenterCode = mCitiesPaymentCenters[position].paymentCenterType;
                        mCityPickerPaymentCenter.setText(mCitiesPaymentCenters[position].toString());
                        // Repeats validateForm's check inline, including the trimmed account
                        // number.
                        if (mAccountNumberTextView.getText().toString().trim().isEmpty() || mCityCodeSelected.equals("") || mPaymentCenterCode.equals("")) {
                            mShowReceipt.setEnabled(false);
                        } else {
                            mShowReceipt.setEnabled(true);
                        }
                        mPaymentCenterDialog.dismiss();
                    }
                });

            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Same as the receipt task: dismissal before finishing cancels the load and pops the
            // top back stack entry.
            if (getStatus() != Status.FINISHED) {
                cancel(true);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
