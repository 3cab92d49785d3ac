/*
 * Shows a phone bill found by the receipt search (city, account number, phone and suggested
 * amount) and lets the user enter an amount to pay. onCreateView fills the fields from the
 * PhonePaymentInfo argument, and formWatcher enables the pay button only while every field has
 * text. onClick checks that the amount lies between MINIMUM_PRICE and MAXIMUM_PRICE, locks the
 * form and starts a transaction task through PaymentUtils. On success it opens
 * DefaultServiceGatewayFragment; on failure it unlocks the form and shows a message chosen by
 * error code. The task is kept in mTransaction so that onStop can cancel it.
 */
package kz.fentabex.egov.mgov.fragment.s1003;

import android.app.Activity;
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
import android.widget.TextView;

import java.net.HttpURLConnection;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.model.PhonePaymentInfo;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener {
    /**
     * These are inclusive bounds for the entered amount: 50 and 99000 pass, while 49.99 and
     * 99000.01 are rejected in onClick. Both values are also formatted into the error message.
     */
    private static final double MINIMUM_PRICE = 50.0;
    private static final double MAXIMUM_PRICE = 99000.0;
    private TextView mCityText;
    private TextView mPersonalNumText;
    private TextView mPhoneEditText;
    private TextView mRecomendPriceEditText;
    private EditText mPriceEditText;
    private ButtonWithLoader mPayButton;
    /**
     * Holds the task from the last pay click and stays null until the first click. onStop cancels
     * it only while it is running.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matches a formatted number such as "(7172) 12-34-56": four digits in brackets, a space, then
     * three pairs of digits split by hyphens.
     */
    public final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{4}\\) [0-9]{2}\\-[0-9]{2}\\-[0-9]{2}$");
    /**
     * Matches up to ten digits, a dot and exactly one decimal, e.g. "150.5". The integer part may
     * be empty, so ".5" also matches. The next pattern is the same with two decimals, e.g.
     * "150.50", and both are handed to verify2DigitalPlaces.
     */
    public final RegularExpression amountRegex1Digit = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{1})$");
    public final RegularExpression amountRegex2Digits = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{2})$");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_10_03_request, container, false);
        // Expects the bundle that SearchFragment builds under the key "PhonePaymentInfo". Its
        // fields are read without null checks.
        PhonePaymentInfo receiptInfo = (PhonePaymentInfo) getArguments().getSerializable("PhonePaymentInfo");

        this.mCityText = (TextView) view.findViewById(R.id.city_edittext);
        this.mPersonalNumText = (TextView) view.findViewById(R.id.personal_number_edittext);
        this.mPhoneEditText = (TextView) view.findViewById(R.id.phone_edittext);
        this.mRecomendPriceEditText = (TextView) view.findViewById(R.id.recomend_price_edittext);
        this.mPriceEditText = (EditText) view.findViewById(R.id.price_edittext);

        this.mCityText.setText(receiptInfo.city.toString());
        this.mPersonalNumText.setText(receiptInfo.personalAccountNumber.toString());
        // The stored number is passed through phonePlainText2REGEX before it is shown. The pay
        // request later strips every non-digit from it again.
        String plainPhone = GlobalUtils.phonePlainText2REGEX(receiptInfo.phoneNumber.toString());
        this.mPhoneEditText.setText(plainPhone);
        this.mRecomendPriceEditText.setText(String.valueOf(receiptInfo.amountForPaying));

        this.mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        this.mPayButton.setOnClickListener(this);

        // The watcher is attached to the price field, so each change to the amount re-checks
        // whether the pay button may be enabled.
        this.mPriceEditText.addTextChangedListener(formWatcher);
        this.mPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving the price field hides the keyboard and passes the amount through
                // verify2DigitalPlaces.
                if (!hasFocus)
                    hideKeyboard(view);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a task that is still RUNNING is cancelled, and cancel(true) may interrupt its
        // worker thread. A finished task is left alone.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden from the clicked view before any click is handled.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.pay_button:
                double price;
                try {
                    // The trimmed text is parsed. An empty field or text like "12,5" throws
                    // NumberFormatException, which shows the same range message as an out-of-range
                    // value.
                    price = Double.parseDouble(mPriceEditText.getText().toString().trim());
                } catch (NumberFormatException e) {
                    GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_interval), MINIMUM_PRICE, MAXIMUM_PRICE), getActivity());
                    return;
                }
                if (price < MINIMUM_PRICE || price > MAXIMUM_PRICE) {
                    GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_interval), MINIMUM_PRICE, MAXIMUM_PRICE), getActivity());
                    return;
                }
                // The form is locked and the loader shown before the request starts. Only the
                // error callback unlocks it again.
                enableButtons(false);
                // This call runs before the amount is read into the request, so "amount" holds the
                // field text as this call leaves it.
                GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);

                JSONObject data = new JSONObject();
                try {
                    data.put("debtorIin", SharedPreferencesUtils.getIin(getActivity()));
                    data.put("amount", mPriceEditText.getText());
                    data.put("personalAccountNumber", mPersonalNumText.getText());
                    // Everything but digits is removed, so "(7172) 12-34-56" is sent as
                    // "7172123456".
                    data.put("phoneNumber", mPhoneEditText.getText().toString().replaceAll("[^0-9]",""));
                } catch (JSONException e) {
                    // A failed put is only logged. The request is still sent with the keys already
                    // added.
                    e.printStackTrace();
                }
                mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), data, new PaymentUtils.TransactionResponseListener() {
                    @Override
                    public void onError(int errorCode, String message) {
                        enableButtons(true);
                        // Code 0 shows the no-network message and UNAUTHORIZED goes to
                        // forbiddenError. 400 shows the invalid-value message, 1000 and 2000 show
                        // the timeout message, and any other code shows the generic technical
                        // error.
                        if (errorCode == 0) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                        } else if (errorCode == Constants.UNAUTHORIZED) {
                            GlobalUtils.forbiddenError(getActivity());
                        } else if (errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                        }
                        else if (errorCode == 2000 || errorCode == 1000) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                        } else {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.tech_error), getActivity());
                        }
                    }

                    @Override
                    public void onResponseReceived(Transaction transaction) {
                        // Replaces this screen in R.id.container and adds it to the back stack, so
                        // Back returns to this form.
                        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, getServicePrefix());
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                });
                break;
        }
    }

    /**
     * Shows the loader while enabled is false and gives all five fields the same enabled state.
     */
    public void enableButtons(boolean enabled) {
        this.mPayButton.toggleLoader(!enabled);
        this.mCityText.setEnabled(enabled);
        this.mPersonalNumText.setEnabled(enabled);
        this.mPhoneEditText.setEnabled(enabled);
        this.mRecomendPriceEditText.setEnabled(enabled);
        this.mPriceEditText.setEnabled(enabled);
    }


    /**
     * lengthBefore and mVerifChanges carry the phone field's length and the inserted character
     * count from beforeTextChanged to afterTextChanged.
     */
    TextWatcher formWatcher = new TextWatcher() {
        int lengthBefore = 0;
        private int mVerifChanges;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Payment is enabled only when every field has non-blank text. The phone field is
            // tested without trimming, so spaces alone count as text there.
            if (mCityText.getText().toString().trim().length() > 0 &&
                    mPersonalNumText.getText().toString().trim().length() > 0 &&
                    !mPhoneEditText.getText().toString().isEmpty() &&
                    mPriceEditText.getText().toString().trim().length() > 0 &&
                    mRecomendPriceEditText.getText().toString().trim().length() > 0) {
                mPayButton.setEnabled(true);
            } else {
                mPayButton.setEnabled(false);
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lengthBefore = mPhoneEditText.getText().toString().length();
            mVerifChanges = after;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Edits to the price field return here, which leaves the amount exactly as typed.
            if (s == mPriceEditText.getText()) {
                return;
            }
            String oldPhone = mPhoneEditText.getText().toString();
            mPhoneEditText.removeTextChangedListener(formWatcher);
            if (mVerifChanges == 10 || mVerifChanges > 2) {
                mPhoneEditText.setText(GlobalUtils.phonePlainText2REGEX(oldPhone));
            } else {
                GlobalUtils.inputPhonePretty(oldPhone, s, lengthBefore);
            }
            mPhoneEditText.addTextChangedListener(formWatcher);
        }

    };

    /**
     * Besides hiding the keyboard, this passes the amount through verify2DigitalPlaces, the same
     * step a pay click runs.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
    }

    @Override
    public String getServicePrefix() {
        // The K10_03 prefix is sent with the transaction request and passed on to the gateway
        // fragment.
        return ServicePrefixEnum.K10_03.get();
    }
}
