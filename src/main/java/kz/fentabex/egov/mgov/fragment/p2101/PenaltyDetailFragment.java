/*
 * Shows one penalty's details read-only and lets the user pay it. A static factory stores the
 * Penalty and an IIN in the fragment arguments, onCreate reads them back, and onCreateView fills
 * every label from that Penalty. Tapping pay shows the button's loader and sends a JSON request
 * through PaymentUtils under the service prefix. On success a gateway fragment for the returned
 * Transaction replaces this screen; on error the loader is hidden and a message chosen by error
 * code is shown.
 */
package kz.fentabex.egov.mgov.fragment.p2101;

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
import kz.fentabex.egov.mgov.model.p2101.Penalty;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the pay button, and as a text watcher whose rule allows
 * paying only with a 12-character IIN.
 */
public class PenaltyDetailFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    /**
     * Sent with the payment request and also given to the gateway fragment, so both use the same
     * service code.
     */
    public static final String SERVICE_PREFIX = "P21.01";

    private ButtonWithLoader mPayButton;

    private Penalty mPenalty;

    private TextView mPenaltyName;
    private TextView mPenaltyBirthDate;
    private TextView mPenaltyTypeForm;
    private TextView mPenaltySerialForm;
    private TextView mPenaltyFormNumber;
    private TextView mPenaltyDate;
    private TextView mPenaltyDesignation;
    private TextView mPenaltyLocation;
    private TextView mPenaltyDivisionName;
    private TextView mPenaltyPunishmentBasic;
    private TextView mPenaltyPunishmentOptional;
    private TextView mPenaltyKno;
    private TextView mPenaltyKbk;
    private TextView mPenaltyKnp;

    private EditText mIinEditText;
    private String mIin;

    /**
     * Handle to the payment request, kept so onStop can cancel it; it stays null until pay is
     * first tapped.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    /**
     * Both values go into the argument Bundle, so they come back when the fragment is recreated;
     * the Penalty is stored as a Serializable.
     */
    public static PenaltyDetailFragment newInstance(Penalty penalty, String iin) {
        PenaltyDetailFragment fragment = new PenaltyDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_TRANSACTION_PENALTY, penalty);
        args.putString(ExtrasUtils.EXTRA_IIN, iin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments written by newInstance, and a missing IIN becomes an empty string;
        // later methods use mPenalty without checking it, so it must be present.
        mPenalty = (Penalty) getArguments().getSerializable(ExtrasUtils.EXTRA_TRANSACTION_PENALTY);
        mIin = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        if (mIin == null) {
            mIin = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_21_01_detail, container, false);

        Date birthDate = new Date(mPenalty.birthDate);

        // Dates show as day-month-year with dashes in the device's default time zone, for example
        // 5 March 1990 becomes 05-03-1990; the violation date below uses the same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String birthDateText = sdf.format(birthDate);

        mIinEditText = (EditText) rootView.findViewById(R.id.iin_edittext);
        mIinEditText.setText(mIin);
        // The field shows the IIN given to newInstance and cannot be edited, so the payment
        // request carries that IIN.
        mIinEditText.setEnabled(false);

        mPenaltyName = (TextView) rootView.findViewById(R.id.violation_name);
        mPenaltyName.setText(mPenalty.lastName + " " + mPenalty.firstName + " " + mPenalty.middleName);

        mPenaltyBirthDate = (TextView) rootView.findViewById(R.id.violation_birthdate);
        mPenaltyBirthDate.setText(birthDateText);

        mPenaltyTypeForm = (TextView) rootView.findViewById(R.id.violation_type_form);
        mPenaltyTypeForm.setText(mPenalty.qualification);

        mPenaltySerialForm = (TextView) rootView.findViewById(R.id.violation_serial_form);
        mPenaltySerialForm.setText(mPenalty.offenceOrg);

        mPenaltyFormNumber = (TextView) rootView.findViewById(R.id.violation_form_number);
        mPenaltyFormNumber.setText(mPenalty.actNumber);

        Date violationDate = new Date(mPenalty.commissionDate);
        SimpleDateFormat sdfv = new SimpleDateFormat("dd-MM-yyyy");
        String violationDateText = sdfv.format(violationDate);
        mPenaltyDate = (TextView) rootView.findViewById(R.id.violation_date);
        mPenaltyDate.setText(violationDateText);

        mPenaltyDesignation = (TextView) rootView.findViewById(R.id.violation_designation);
        mPenaltyDesignation.setText(mPenalty.protocolNumber);

        // The protocol date may be absent, and then its label, held in mPenaltyLocation, is left
        // empty instead of showing a date.
        String protocolDate = mPenalty.protocolDate != null ? sdfv.format(mPenalty.protocolDate) : "";

        mPenaltyLocation = (TextView) rootView.findViewById(R.id.protocol_date);
        mPenaltyLocation.setText(protocolDate);

        mPenaltyDivisionName = (TextView) rootView.findViewById(R.id.violation_division_name);
        // The pattern keeps at most two decimals and drops trailing zeros: 5000.0 shows as 5000
        // and 1234.567 as 1234.57.
        DecimalFormat penaltyFormat = new DecimalFormat("#.##");
        // This label shows the penalty size, the next the payment size and the one after the
        // balance, each followed by the currency symbol.
        mPenaltyDivisionName.setText(penaltyFormat.format(mPenalty.penaltySize)+" "+getActivity().getString(R.string.amount_symbol_kz));

        mPenaltyPunishmentBasic = (TextView) rootView.findViewById(R.id.violation_punishment_basic);
        DecimalFormat paymentFormat = new DecimalFormat("#.##");
        mPenaltyPunishmentBasic.setText(paymentFormat.format(mPenalty.paymentSize)+" "+getActivity().getString(R.string.amount_symbol_kz));

        mPenaltyPunishmentOptional = (TextView) rootView.findViewById(R.id.violation_punishment_optional);
        DecimalFormat balanceFormat = new DecimalFormat("#.##");
        mPenaltyPunishmentOptional.setText(balanceFormat.format(mPenalty.balanceSize)+" "+getActivity().getString(R.string.amount_symbol_kz));

        mPenaltyKno = (TextView) rootView.findViewById(R.id.violation_kno);
        mPenaltyKno.setText(mPenalty.kno);

        mPenaltyKnp = (TextView) rootView.findViewById(R.id.violation_knp);
        mPenaltyKnp.setText(mPenalty.knp);

        mPenaltyKbk = (TextView) rootView.findViewById(R.id.violation_kbk);
        mPenaltyKbk.setText(mPenalty.kbk);

        mPayButton = (ButtonWithLoader) rootView.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);
        mPayButton.setEnabled(true);
      return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a task that is still RUNNING is cancelled, with interruption allowed, so the
        // request does not go on after the fragment stops.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is turned off first and turned back on only when the trimmed text has 12
        // characters; for example, " 123456789012 " passes, but 11 digits do not.
        mPayButton.setEnabled(false);
        // An IIN is 12 characters long
        if(mIinEditText.getText().toString().trim().length() == 12){
            mPayButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View button) {
        hideKeyboard(button);
        if (button.getId() == R.id.pay_button) {
            // The loader is shown before the request starts; onError hides it again, while on
            // success it stays on as the screen is replaced.
            enableButtons(false);
            final JSONObject mParams = new JSONObject();
           try {
               // One IIN, read from the read-only field, fills both the declarant and the debtor.
               mParams.put("declarantUin", mIinEditText.getText().toString());
               mParams.put("debtorIin", mIinEditText.getText().toString());
               mParams.put("knoName", "");
               mParams.put("kno", mPenalty.kno);
               mParams.put("kbkName", "");
               mParams.put("kbk", mPenalty.kbk);
               mParams.put("knpName", "");
               mParams.put("knp", mPenalty.knp);
               mParams.put("beneficiary", "-");
               // With org.json, putting null removes the key, so the null entries here are left
               // out of the request.
               mParams.put("bankBeneficiary", null);

               mParams.put("id", mPenalty.originalId);
               mParams.put("bin", null);
               mParams.put("blankNumber", mPenalty.actNumber);
               mParams.put("blankSerial", null);
               mParams.put("blankType", null);
               mParams.put("driverLicense", null);
               // penaltyAmount carries the penalty size and amount carries the balance; the
               // violation date is sent as the raw stored value, not as formatted text.
               mParams.put("penaltyAmount", mPenalty.penaltySize);
               mParams.put("punishmentMain", null);
               mParams.put("punishmentAdditional", null);
               mParams.put("departmentName", null);
               mParams.put("violationDate", mPenalty.commissionDate);
               mParams.put("violationName", mPenalty.qualification);
               mParams.put("violationPlace", mPenalty.offenceOrg);
               mParams.put("violationType", "ADM");
               mParams.put("amount", mPenalty.balanceSize);
           } catch (JSONException e) {
                    // A failed put is only logged; the request is still sent with the keys added
                    // before the failure.
                    e.printStackTrace();
            }
            // The returned task is stored so that onStop can cancel it; the listener gets either
            // the Transaction or an error code.
            mTransaction = PaymentUtils.getTransactionUrl(getActivity(), SERVICE_PREFIX, mParams, new PaymentUtils.TransactionResponseListener() {
                @Override
                public void onResponseReceived(Transaction transaction) {
                    DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, SERVICE_PREFIX);
                    // The new fragment takes R.id.container and the step goes on the back stack,
                    // so Back returns to these details.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
                @Override
                public void onError(int error, String errorMsg) {
                    // The loader is hidden first, so the user can retry after any error.
                    enableButtons(true);
                    // Checks run in order and the first match wins: 0, then the unauthorized
                    // constant, then 400, then 1000 or 2000 as a timeout; anything else, such as
                    // 503, is shown as a server fault.
                    if (error == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    }else if (error == Constants.UNAUTHORIZED) {
                        GlobalUtils.forbiddenError(getActivity());
                    } else if (error == 400) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                    } else if (error == 2000 || error == 1000) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                    }else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                }
            });
        }
    }

    public void enableButtons(boolean value) {
        mPayButton.toggleLoader(!value);
        // The IIN field stays read-only in both states.
        mIinEditText.setEnabled(false);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.violationDetailFragmenActionBartTitle_2101);
    }

    public void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
