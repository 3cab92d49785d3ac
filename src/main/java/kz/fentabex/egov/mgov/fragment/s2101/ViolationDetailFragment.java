/*
 * Shows one traffic violation passed in through the fragment arguments and lets the user start
 * paying it. The violation's fields fill read-only labels, and the pay button is enabled only once
 * an IIN is present. A signed-in user sees the argument IIN read-only, while a guest types one and
 * the button is enabled only at exactly 12 characters. Pressing pay sends a JSON copy of the
 * violation with the IINs to PaymentUtils and, on success, opens a gateway fragment tagged with
 * SERVICE_PREFIX. On failure it re-enables input and shows a dialog chosen by error code, and
 * onStop cancels a request still running.
 */
package kz.fentabex.egov.mgov.fragment.s2101;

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
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.model.Violation;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ViolationDetailFragment extends BaseFragment implements
        TextWatcher, View.OnClickListener {
    /**
     * Task returned by PaymentUtils.getTransactionUrl on a pay press; null until the first press,
     * and kept so onStop can cancel it while its status is still RUNNING.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;
    private TextView mViolationName;
    private TextView mViolationTypeForm;
    private TextView mViolationSerialForm;
    private TextView mViolationFormNumber;
    private TextView mViolationDate;
    private TextView mViolationDesignation;
    private TextView mViolationDivisionName;
    private TextView mViolationPunishmentBasic;
    private TextView mViolationPunishmentOptional;
    private TextView mViolationDriverLicense;
    private TextView mViolationLocation;
    private ButtonWithLoader mPayButton;
    private TextView mViolationAmount;
    /**
     * IIN taken from the arguments; onCreate replaces a missing value with an empty string, so
     * later code can call isEmpty and setText on it without a null check.
     */
    private String mIin;
    private EditText mIinEditText;
    private Violation mViolation;


    /**
     * Both values go into the argument bundle, and onCreate reads them back by the same keys, so
     * the fragment has to be built through this method to find its violation and IIN.
     */
    public static ViolationDetailFragment newInstance(Violation violation, String iin) {
        ViolationDetailFragment fragment = new ViolationDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_TRANSACTION_VIOLATION, violation);
        args.putString(ExtrasUtils.EXTRA_IIN, iin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViolation = (Violation) getArguments().getSerializable(ExtrasUtils.EXTRA_TRANSACTION_VIOLATION);
        mIin = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        if (mIin == null) mIin = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_21_01_detail, container, false);
        mIinEditText = (EditText) v.findViewById(R.id.iin_edittext);


        mViolationName = (TextView) v.findViewById(R.id.violation_name);
        mViolationName.setText(mViolation.fio);

        mViolationTypeForm = (TextView) v.findViewById(R.id.violation_type_form);
        // Holds a string resource ID, or stays 0 when blankType is not 1, 2 or 3; resource IDs are
        // positive, so the check below leaves the label's layout text untouched for any other
        // type, while blankType 2 gives title_summonses.
        int violation_type = 0;

        if (mViolation.blankType == 1) {
            violation_type = R.string.title_protocol;
        }

        if (mViolation.blankType == 2) {
            violation_type = R.string.title_summonses;
        }

        if (mViolation.blankType == 3) {
            violation_type = R.string.title_warning_offense;
        }

        if (violation_type > 0) {
            mViolationTypeForm.setText(violation_type);

        }
        mViolationSerialForm = (TextView) v.findViewById(R.id.violation_serial_form);
        mViolationSerialForm.setText(mViolation.blankSerial);


        mViolationFormNumber = (TextView) v.findViewById(R.id.violation_form_number);
        mViolationFormNumber.setText(mViolation.blankNumber);

        // violationDate is epoch milliseconds held as a string, so Long.parseLong throws if it is
        // not a plain number; SimpleDateFormat uses the device's default time zone, so the shown
        // day can differ between zones.
        Date date = new Date(Long.parseLong(mViolation.violationDate));
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String dateCorrect = sdf.format(date);
        mViolationDate = (TextView) v.findViewById(R.id.violation_date);
        mViolationDate.setText(dateCorrect);

        mViolationDesignation = (TextView) v.findViewById(R.id.violation_designation);
        mViolationDesignation.setText(mViolation.violationName);

        mViolationDivisionName = (TextView) v.findViewById(R.id.violation_division_name);
        mViolationDivisionName.setText(mViolation.departmentName);

        mViolationPunishmentBasic = (TextView) v.findViewById(R.id.violation_punishment_basic);
        mViolationPunishmentBasic.setText(mViolation.punishmentMain);

        mViolationPunishmentOptional = (TextView) v.findViewById(R.id.violation_punishment_optional);
        mViolationPunishmentOptional.setText(mViolation.punishmentAdditional);

        mViolationAmount = (TextView) v.findViewById(R.id.violation_amount);

        // The pattern shows at most two decimals and drops trailing zeros, so a whole amount such
        // as 5000 reads "5000" and a fractional one is rounded to two places before the currency
        // symbol is appended.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        mViolationAmount.setText(decimalFormat.format(mViolation.amount) + " " + getActivity().getString(R.string.amount_symbol_kz));

        mPayButton = (ButtonWithLoader) v.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);
        // Starts disabled; each branch below decides when it may become enabled.
        mPayButton.setEnabled(false);

        // Signed in: the IIN is fixed, so the field is read-only and the button is enabled unless
        // the IIN is empty. Guest: the field is editable and a watcher controls the button.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mIinEditText.setText(mIin);
            mIinEditText.setEnabled(false);
            if (!mIin.isEmpty()) {
                mPayButton.setEnabled(true);
            }
        } else {
            mIinEditText.setEnabled(true);

            mIinEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the raw length is checked, without trimming or a digit check: 12
                    // characters enable the button, while 11 or 13 disable it again.
                    if (s.toString().length() == 12) {
                        mPayButton.setEnabled(true);
                    } else {
                        mPayButton.setEnabled(false);
                    }
                }
            });
        }

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) asks the AsyncTask to stop and lets it interrupt its worker thread; a task
        // that has already finished or was never started is left alone.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first, using the clicked view's window token, so it does not
        // cover the loader or an error dialog.
        InputMethodManager inputManager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        int id = v.getId();
        if (id == R.id.pay_button) {
            // Shows the loader and locks the IIN field until onError calls enableButtons(true).
            enableButtons(false);
            JSONObject jo = new JSONObject();
            try {
                // A guest's typed IIN fills both declarantUin and debtorIin; a signed-in user is
                // the declarant from stored preferences, and the debtor is the field holding the
                // argument IIN. The violation amount is sent both as amount and as penaltyAmount.
                if (SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
                    jo.put("declarantUin", mIinEditText.getText().toString());
                    jo.put("debtorIin", mIinEditText.getText().toString());
                } else {
                    jo.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
                    jo.put("debtorIin", mIinEditText.getText().toString());
                }

                jo.put("amount", mViolation.amount);
                jo.put("penaltyAmount", mViolation.amount);
                jo.put("bankBeneficiary", mViolation.bankBeneficiary);
                jo.put("beneficiary", mViolation.beneficiary);
                jo.put("blankNumber", mViolation.blankNumber);
                jo.put("blankSerial", mViolation.blankSerial);
                jo.put("blankType", mViolation.blankType);
                jo.put("departmentName", mViolation.departmentName);
                jo.put("driverLicense", mViolation.driverLicense);
                jo.put("id", mViolation.id);
                jo.put("kbk", mViolation.kbk);
                jo.put("kbkName", mViolation.kbkName);
                jo.put("kno", mViolation.kno);
                jo.put("knp", mViolation.knp);
                jo.put("knpName", mViolation.knpName);
                jo.put("punishmentAdditional", mViolation.punishmentAdditional);
                jo.put("punishmentMain", mViolation.punishmentMain);
                jo.put("violationDate", mViolation.violationDate);
                jo.put("violationName", mViolation.violationName);
                jo.put("violationPlace", mViolation.violationPlace);
                jo.put("bin", mViolation.bin);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // On success the gateway fragment replaces the container and is added to the back
            // stack, so Back returns to this screen.
            mTransaction = PaymentUtils.getTransactionUrl(getActivity(), SERVICE_PREFIX, jo, new PaymentUtils.TransactionResponseListener() {
                @Override
                public void onResponseReceived(Transaction mTransaction) {
                    DefaultServiceGatewayFragment mFragment = DefaultServiceGatewayFragment.newInstance(mTransaction, ViolationDetailFragment.SERVICE_PREFIX);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, mFragment)
                            .addToBackStack(null)
                            .commit();
                }

                @Override
                public void onError(int code, String errorMessage) {
                    enableButtons(true);
                    // Dialog chosen by code: 0 means network unavailable, Constants.UNAUTHORIZED
                    // goes to forbiddenError, 400 means an invalid value, 1000 or 2000 mean a
                    // connection timeout, and any other code means a server fault.
                    if (code == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    } else if (code == Constants.UNAUTHORIZED) {
                        GlobalUtils.forbiddenError(getActivity());
                    } else if (code == 400) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                    } else if (code == 2000 || code == 1000) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());

                    }
                }
            });
        }
    }

    /**
     * false shows the button's loader and disables the IIN field; true hides the loader and
     * enables the field again, whether or not the user is a guest.
     */
    public void enableButtons(boolean flag) {
        mPayButton.toggleLoader(!flag);
        mIinEditText.setEnabled(flag);
    }


    @Override
    public String getActionBarTitle() {
        return getString(R.string.violationDetailFragmenActionBartTitle_2101);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Disables pay, then enables it only if the field's text, trimmed of surrounding spaces, has
     * 12 characters; it reads the field itself rather than s.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mPayButton.setEnabled(false);
        if (mIinEditText.getText().toString().trim().length() == 12) {
            mPayButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Same keyboard-hiding step that onClick runs before handling a press, using the given view's
     * window token.
     */
    public void hideKeyboard(View v) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Service code passed both to the transaction request and to the gateway fragment opened after
     * it.
     */
    public static final String SERVICE_PREFIX = "P21.01";
}
