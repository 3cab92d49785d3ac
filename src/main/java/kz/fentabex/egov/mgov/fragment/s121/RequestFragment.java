/*
 * Collects an IIN for the P1_21 service, sends it as a transaction request, and then either opens
 * ResultFragment with the returned Transaction or shows an error dialog. onClick validates the
 * field and hands off to checkSpStatus. checkSpStatus builds the JSON body and starts the
 * PaymentUtils transaction, whose listener handles both success and failure. isKnownErrorCode
 * turns server error codes into dialogs, and handleCommonError does the same for status codes.
 * mUserIin is shared across the lifecycle: onCreate seeds it from the signed-in user,
 * afterTextChanged updates it, onStart writes it back into the field, and onCreateView clears it
 * for guests once a result has been shown.
 */
package kz.fentabex.egov.mgov.fragment.s121;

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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher,
        View.OnClickListener {

    private EditText mEditTextIIN;
    private TextView mIinWarningTextView;
    private ButtonWithLoader mNextButton;

    /**
     * Last complete 12-character IIN; it starts empty for guests and is restored into the field by
     * onStart.
     */
    private String mUserIin;
    /**
     * Handle of the request started by checkSpStatus, kept so onStop can cancel it while it is
     * still running.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;
    /**
     * Set when ResultFragment is opened. A fragment returning from the back stack does not re-run
     * onCreate, so this value survives into onCreateView.
     */
    private boolean mResultScreenViewed;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param extras the passed arguments
     * @return A new instance of fragment RequestFragment.
     */
    public static RequestFragment newInstance(Bundle extras) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Signed-in users get their own stored IIN prefilled; guests start with an empty field.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mUserIin = SharedPreferencesUtils.getIin(getActivity());
        } else {
            mUserIin = "";
        }

        mResultScreenViewed = false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container,
                             final @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_service_1_21_request,
                container, false);

        mEditTextIIN = (EditText) view.findViewById(R.id.editTextIIN);
        mIinWarningTextView = (TextView) view.findViewById(R.id.iin_warning_text_view);

        mNextButton = (ButtonWithLoader) view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);

        // For a guest coming back from the result screen, the previously requested IIN is dropped,
        // so the field comes back empty.
        if (SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            if (mResultScreenViewed) {
                mUserIin = "";
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The text is set before the watcher is attached, so restoring mUserIin does not fire
        // afterTextChanged. onStop detaches the watcher again, so it is never registered twice.
        mEditTextIIN.setText(mUserIin);
        mEditTextIIN.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mEditTextIIN.removeTextChangedListener(this);

        // Only a running request is cancelled; a finished one is left alone. The callbacks also
        // return early when the fragment is detached.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
        }
    }

    /**
     * Returns false for an empty or whitespace-only entry and shows the warning; afterTextChanged
     * hides the warning once any text appears.
     */
    private boolean isFormValid() {
        if (mEditTextIIN.getText().toString().trim().isEmpty()) {
            mIinWarningTextView.setVisibility(View.VISIBLE);
        }
        return !mEditTextIIN.getText().toString().trim().isEmpty();
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P1_21.get();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                // The field is locked while a request may run. Both branches below that do not
                // start a request unlock it again.
                mEditTextIIN.setEnabled(false);

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (isFormValid()) {
                    // Length is checked on the untrimmed text. For example, "12345" shows the
                    // error-030 dialog locally and sends nothing, while 12 or more characters go
                    // on to checkSpStatus.
                    if (mEditTextIIN.getText().toString().length() < 12) {
                        GlobalUtils.showErrorDialog(
                                getString(R.string.service_p1_21_error_code_030),
                                getActivity());
                        mEditTextIIN.setEnabled(true);
                    } else {
                        checkSpStatus();
                    }
                } else {
                    mEditTextIIN.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    private void checkSpStatus() {
        // Show loader.
        mNextButton.toggleLoader(true);

        try {
            JSONObject transactionDataJSON = new JSONObject();
            // declarantUin is the signed-in user's stored IIN and is left out for guests;
            // requestedIin is always the trimmed field text.
            if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
                transactionDataJSON.put("declarantUin",
                        SharedPreferencesUtils.getIin(getActivity()));
            }
            transactionDataJSON.put("requestedIin",
                    mEditTextIIN.getText().toString().trim());

            // The returned handle is stored so onStop can cancel the request if the screen stops
            // first.
            mTransaction = PaymentUtils.getTransactionUrl(getActivity(),
                    getServicePrefix(), transactionDataJSON,
                    new PaymentUtils.TransactionResponseListener() {
                        @Override
                        public void onResponseReceived(Transaction transactionWithOrder) {
                            // Once the fragment is detached, getActivity() is null, so the result
                            // is dropped instead of touching dialogs or the fragment manager.
                            if (getActivity() == null) {
                                return;
                            }

                            mNextButton.toggleLoader(false);

                            // A null transaction is treated as a technical failure.
                            if (transactionWithOrder == null) {
                                GlobalUtils.showErrorDialog(getActivity().getString(
                                        R.string.dialog_technical_error),
                                        getActivity());
                                return;
                            }

                            // isKnownErrorCode both shows a dialog and reports whether a code was
                            // present. Only a response with a null or empty errorCode reaches
                            // ResultFragment; any other code has already produced its dialog by
                            // this point.
                            if (!isKnownErrorCode(transactionWithOrder.errorCode)) {
                                // Hide loader.
                                mNextButton.toggleLoader(false);

                                mResultScreenViewed = true;

                                // Replace fragment.
                                final ResultFragment fragment = ResultFragment.newInstance(
                                        transactionWithOrder);
                                // Added to the back stack, so Back returns to this screen, where
                                // onCreateView applies the guest reset.
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, fragment)
                                        .addToBackStack(null)
                                        .commit();
                            }

                            mEditTextIIN.setEnabled(true);
                        }

                        @Override
                        public void onError(int statusCode, String responseData) {
                            if (getActivity() == null) {
                                return;
                            }

                            // Hide loader.
                            mNextButton.toggleLoader(false);
                            mEditTextIIN.setEnabled(true);

                            // A body is parsed only when it is non-empty and the status is not
                            // 404. A parsed errorCode gets its own dialog; a body without one, or
                            // one that is not valid JSON, falls back to the status-code mapping.
                            // Otherwise the technical-error dialog is shown.
                            if (responseData != null && !responseData.isEmpty() && statusCode != 404) {
                                try {
                                    Gson gson = new Gson();
                                    Transaction transactionWithOrder = gson.fromJson(responseData,
                                            Transaction.class);
                                    if (!isKnownErrorCode(transactionWithOrder.errorCode)) {
                                        handleCommonError(statusCode);
                                    }
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                    handleCommonError(statusCode);
                                }
                            } else {
                                GlobalUtils.showErrorDialog(getActivity().getString(
                                        R.string.dialog_technical_error),
                                        getActivity());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            // Hide loader.
            mNextButton.toggleLoader(false);
        }
    }

    /**
     * Maps a status to a dialog. 0 gives the network-unavailable text, Constants.UNAUTHORIZED goes
     * to GlobalUtils.forbiddenError, and 1000 and 2000 share the timeout text. 400 and 405 each
     * have their own text, and any other value, for example 500, gets the technical-error dialog.
     */
    private void handleCommonError(final int statusCode) {
        if (statusCode == 0) {
            GlobalUtils.showErrorDialog(getActivity().getString(
                    R.string.network_not_available), getActivity());
        } else if (statusCode == Constants.UNAUTHORIZED) {
            GlobalUtils.forbiddenError(getActivity());
        } else if (statusCode == 400) {
            GlobalUtils.showErrorDialog(getActivity().getString(
                    R.string.error_invalid_value_400), getActivity());
        } else if (statusCode == 2000 ||
                statusCode == 1000) {
            GlobalUtils.showErrorDialog(getActivity().getString(
                    R.string.connection_timeout), getActivity());
        } else if (statusCode == 405) {
            GlobalUtils.showErrorDialog(getString(R.string.title_attention),
                    getString(R.string.invalid_bill_bank_number),
                    getActivity());
        } else {
            GlobalUtils.showErrorDialog(getActivity().getString(
                    R.string.dialog_technical_error), getActivity());
        }
    }

    /**
     * For a null or empty code, returns false and shows nothing. For any other code, shows a
     * dialog and returns true: the five listed codes get specific messages, and every other code
     * gets the generic service error.
     */
    private boolean isKnownErrorCode(final String errorCode) {
        if (errorCode == null || errorCode.isEmpty()) {
            return false;
        }

        if (errorCode.equals("err.code.018")) {
            GlobalUtils.showErrorDialog(getString(R.string.service_p1_21_error_code_018),
                    getActivity());
        } else if (errorCode.equals("err.code.030")) {
            GlobalUtils.showErrorDialog(getString(R.string.service_p1_21_error_code_030),
                    getActivity());
        } else if (errorCode.equals("err.code.006")) {
            GlobalUtils.showErrorDialog(getString(R.string.service_p1_21_error_data),
                    getActivity());
        } else if (errorCode.equals("err.code.049")) {
            GlobalUtils.showErrorDialog(getString(R.string.service_p1_21_error_code_049),
                    getActivity());
        } else if (errorCode.equals("err.code.007")) {
            GlobalUtils.showErrorDialog(getString(R.string.service_p1_21_error_code_007),
                    getActivity());
        } else {
            GlobalUtils.showErrorDialog(getString(R.string.service_error_generic),
                    getActivity());
        }

        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing.
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text hides the empty-field warning. mUserIin changes only at exactly 12 characters,
        // so typing "1234" after a full IIN keeps the earlier value, and onStart will restore that
        // one.
        if (!mEditTextIIN.getText().toString().isEmpty()) {
            mIinWarningTextView.setVisibility(View.GONE);

            if (mEditTextIIN.getText().toString().length() == 12) {
                mUserIin = mEditTextIIN.getText().toString();
            }
        }
    }
}
