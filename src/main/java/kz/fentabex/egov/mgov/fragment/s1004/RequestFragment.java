/*
 * Builds the payment request screen for one service, where the user picks a contribution type,
 * enters an account number, an amount and a debtor IIN, and submits a payment. Contribution types
 * come from a dictionary request. The IIN can be typed in, prefilled for a logged-in user, or
 * found by name and birth date through a person search dialog. On pay, the fields go into a JSON
 * body for PaymentUtils.getTransactionUrl, and a successful transaction replaces this screen with
 * the gateway fragment. The warning labels are shared state: onClick shows them for empty fields
 * and warningHidingWatcher hides them again. onStop cancels the Volley requests tagged with the
 * service prefix and any running transaction task.
 */
package kz.fentabex.egov.mgov.fragment.s1004;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BasePaymentActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.ContributionType;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONObject;

/**
 * One instance acts as the click listener for the pay button, the find button and the type picker,
 * and as the change listener of the birth date spinner.
 */
public class RequestFragment extends ServiceInformationFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener {

    /**
     * Shows the chosen contribution type; it is enabled only after the dictionary response
     * arrives, and enableButtons toggles it during a payment.
     */
    private MGOVPicker mSelectOperationType;
    private EditText mAccountCode, mAmount;
    private ButtonWithLoader mPayButton;

    private CustomDialog mOperationsDialog;
    /**
     * Last person search result, read later by both the item-click listener and the close listener
     * of the persons dialog.
     */
    private ArrayList<PersonShort> personIIN;
    /**
     * Person chosen from the search; its iin is copied into the IIN field.
     */
    private PersonShort userInfo;

    /**
     * Pending transaction task, kept so that onStop can cancel it while its status is RUNNING.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;
    /**
     * Id of the picked contribution type, sent as contributionTypeId; it stays 0 until an item is
     * picked.
     */
    private int mSelectedContributionType;

    private ViewSwitcher mViewSwitcherType;
    private CheckBox mUnknownIIN;
    private ButtonWithLoader mFindButton;
    private EditText mLastNameEdit, mFirstNameEdit, mMiddleNameEdit, mIinEditText;

    private DatePicker mBirthDatePicker;

    private MGOVPicker mDatePicker;
    private CustomDialog mBirthDateDialog, mPersonsDialog;

    /**
     * Each label is made visible by onClick when its field is empty, and hidden by
     * warningHidingWatcher once that field has text.
     */
    private TextView warning_accnumber, warning_type, warning_amount, warning_firstname,
            warning_lastname, warning_date, warning_iin;

    /**
     * Matches up to ten digits, a point and exactly one digit; for example "12.5" and ".5" match,
     * while "12.50" and "12" do not.
     */
    public final RegularExpression amountRegex1Digit = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{1})$");
    /**
     * Same pattern with exactly two decimals, so "12.50" matches and "12.5" does not; both
     * patterns are passed to GlobalUtils.verify2DigitalPlaces.
     */
    public final RegularExpression amountRegex2Digits = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{2})$");

    /**
     * Stores the bundle as fragment arguments, so the framework can restore them when it recreates
     * the fragment.
     */
    public static RequestFragment newInstance(final Bundle data) {
        RequestFragment frag = new RequestFragment();
        frag.setArguments(data);
        return frag;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_10_04_request, container, false);


        warning_accnumber = (TextView) view.findViewById(R.id.warning_accnumber);
        warning_type = (TextView) view.findViewById(R.id.warning_type);
        warning_amount = (TextView) view.findViewById(R.id.warning_amount);
        warning_firstname = (TextView) view.findViewById(R.id.warning_firstname);
        warning_lastname = (TextView) view.findViewById(R.id.warning_lastname);
        warning_date = (TextView) view.findViewById(R.id.warning_datepicker);
        warning_iin = (TextView) view.findViewById(R.id.warning_iin);

        mSelectOperationType = (MGOVPicker) view.findViewById(R.id.select_operation_type);
        mSelectOperationType.setOnClickListener(this);
        mAccountCode = (EditText) view.findViewById(R.id.account_code_edittext);
        mAccountCode.addTextChangedListener(emptyWatcher);
        mAmount = (EditText) view.findViewById(R.id.amount_edittext);
        mAmount.addTextChangedListener(emptyWatcher);
        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);
        mOperationsDialog = new CustomDialog(getActivity(), 2);
        mSelectOperationType.bindDialog(mOperationsDialog);
        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);

        // A logged-in user starts with their own stored IIN, while a guest starts with an empty
        // field and must type or search for one.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        } else {
            mIinEditText.setText("");
        }
        // The IIN field gets the warning watcher here; the name fields and the date picker get it
        // in onResume.
        mIinEditText.addTextChangedListener(warningHidingWatcher);

        mPersonsDialog = new CustomDialog(getActivity(), 2);
        mPersonsDialog.setTitle(R.string.search_button);

        mFindButton = (ButtonWithLoader) view.findViewById(R.id.find_person_btn);
        mFindButton.setOnClickListener(this);

        mViewSwitcherType = (ViewSwitcher) view.findViewById(R.id.viewSwitcherType);
        mLastNameEdit = (EditText) view.findViewById(R.id.lastname_edittext);
        mFirstNameEdit = (EditText) view.findViewById(R.id.firstname_edittext);
        mMiddleNameEdit = (EditText) view.findViewById(R.id.middle_edittext);
        mUnknownIIN = (CheckBox) view.findViewById(R.id.unknown_iin_btn);
        mDatePicker = (MGOVPicker) view.findViewById(R.id.datePicker);


        // The birth date spinner starts at today's date and reports each change to onDateChanged.
        Calendar calendar = Calendar.getInstance();
        mBirthDatePicker = new DatePicker(getActivity());
        mBirthDatePicker.setId(0);
        mBirthDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        mBirthDatePicker.setCalendarViewShown(false);
        // Blocking descendant focus keeps the spinner's inner text fields from taking focus and
        // raising the keyboard.
        mBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mBirthDateDialog = new CustomDialog(getActivity(), 2, mBirthDatePicker);
        mDatePicker.bindDialog(mBirthDateDialog);

        // Closing the date dialog writes the date as day-month-year without zero padding, e.g.
        // "5-3-1990". SimpleDateFormat parsing with "dd-MM-yyyy" still accepts this form in the
        // find branch.
        mBirthDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(final CustomDialog dialog) {
                warning_date.setVisibility(View.GONE);
                mDatePicker.setText(mBirthDatePicker.getDayOfMonth() + "-" + (mBirthDatePicker.getMonth() + 1) +
                        "-" + mBirthDatePicker.getYear());
                dialog.dismiss();
            }
        });

        // With the checkbox hidden and unchecked, the updateLayout(false) call below shows child 1
        // of the switcher.
        mUnknownIIN.setVisibility(View.GONE);

        // Fills the operations dialog asynchronously; a tap on an item reformats the amount, shows
        // the item's text, stores its id and closes the dialog.
        DictionaryData.getContributionType(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<ContributionType>>() {
                    @Override
                    public void onResponse(final ArrayList<ContributionType> object) {
                        mOperationsDialog.setItems(new ArrayList<>(object),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final AdapterView<?> parent, final View view,
                                                            int position, final long id) {
                                        ContributionType item = (ContributionType) parent.getItemAtPosition(position);
                                        GlobalUtils.verify2DigitalPlaces(mAmount, amountRegex2Digits, amountRegex1Digit);
                                        mSelectOperationType.setText(item.toString());
                                        mSelectedContributionType = item.getId();
                                        mOperationsDialog.dismiss();
                                    }
                                });
                        mSelectOperationType.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // A failed dictionary load leaves the picker as it was and only reports
                        // the HTTP error.
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });

        // On focus loss, each of these three fields calls hideKeyboard, which also re-runs the
        // amount decimal check.
        mAccountCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });


        mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });


        final boolean checked = mUnknownIIN.isChecked();
        updateLayout(checked);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued Volley requests whose tag equals the service prefix, then stops the
        // transaction task if it is still running.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
        }
    }

    @Override
    public void onClick(final View view) {
        // The payment fields are checked for every click, whatever the source. For ids other than
        // the two buttons, the switch does nothing after these checks and the keyboard hide.
        boolean warning = false;

        // Any empty payment field sets warning, which blocks both the search and the payment
        // below.
        if (mAccountCode.getText().toString().isEmpty() || mAmount.getText().toString().isEmpty() ||
                mSelectOperationType.getText().toString().isEmpty()) {

            if (mAccountCode.getText().toString().isEmpty())
                warning_accnumber.setVisibility(View.VISIBLE);
            if (mSelectOperationType.getText().toString().isEmpty())
                warning_type.setVisibility(View.VISIBLE);
            if (mAmount.getText().toString().isEmpty())
                warning_amount.setVisibility(View.VISIBLE);

            warning = true;
        }
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.find_person_btn:

                // The search needs first name, last name and date, and also needs all the payment
                // fields filled, because warning is part of this test.
                if (mFirstNameEdit.getText().toString().isEmpty() || mLastNameEdit.getText().toString().isEmpty()
                        || mDatePicker.getText().toString().isEmpty() || warning) {

                    if (mFirstNameEdit.getText().toString().isEmpty())
                        warning_firstname.setVisibility(View.VISIBLE);
                    if (mLastNameEdit.getText().toString().isEmpty())
                        warning_lastname.setVisibility(View.VISIBLE);
                    if (mDatePicker.getText().toString().isEmpty())
                        warning_date.setVisibility(View.VISIBLE);
                    return;
                } else {

                    // start dialog progress

                    mPersonsDialog.clearContentView();
                    mPersonsDialog.toggleDataLoading(true);
                    mPersonsDialog.show();

                    Calendar selectedCalendarDate = Calendar.getInstance();

                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

                    // The typed date is parsed only as a check; if the parse fails, the dialog
                    // closes and no request is sent.
                    String date = mDatePicker.getText().toString().trim();

                    Date mDate = null;
                    try {
                        mDate = dateFormat.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (mDate == null) {
                        mPersonsDialog.dismiss();
                        return;
                    }

                    // The date actually sent comes from the spinner's fields, whose month is
                    // 0-based like Calendar.MONTH, and not from the parsed text.
                    selectedCalendarDate.set(mBirthDatePicker.getYear(), mBirthDatePicker.getMonth(),
                            mBirthDatePicker.getDayOfMonth());

                    selectedCalendarDate.set(Calendar.HOUR_OF_DAY, 18);
                    selectedCalendarDate.set(Calendar.MINUTE, 0);
                    selectedCalendarDate.set(Calendar.SECOND, 0);

                    // The date and the 18:00 time were set as fields before this zone switch, and
                    // set() leaves the time uncomputed. getTimeInMillis therefore reads the fields
                    // in GMT, so 5-3-1990 gives 1990-03-05T18:00:00Z.
                    selectedCalendarDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                    long dob = selectedCalendarDate.getTimeInMillis();

                    UserData.requestPersonIIN(getActivity(), getServicePrefix(), mFirstNameEdit.getText().toString(),
                            mMiddleNameEdit.getText().toString(), mLastNameEdit.getText().toString(), dob,
                            new Response.Listener<ArrayList<PersonShort>>() {
                                @Override
                                public void onResponse(final ArrayList<PersonShort> object) {

                                    mPersonsDialog.toggleDataLoading(false);

                                    personIIN = object;

                                    // An empty list leaves the dialog open with a no-data message
                                    // and installs no selection listeners.
                                    if (object.size() == 0) {
                                        mPersonsDialog.setEmptyData(getString(R.string.no_data_found));
                                    } else {
                                        // Closing the dialog without tapping a row takes the first
                                        // person found.
                                        mPersonsDialog.setOnCloseListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(final View v) {
                                                if (personIIN == null || personIIN.isEmpty()) {
                                                    mPersonsDialog.dismiss();
                                                    return;
                                                }
                                                userInfo = personIIN.get(0);
                                                mIinEditText.setText(userInfo.iin);
                                                mUnknownIIN.setChecked(false);
                                                mPersonsDialog.dismiss();
                                            }
                                        });

                                        mPersonsDialog.setItems(new ArrayList<>(object),
                                                new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(final AdapterView<?> parent, final View view,
                                                                            int position, final long id) {
                                                        // The tapped row's position indexes personIIN
                                                        // directly, because the adapter was filled from a
                                                        // copy of the same list in the same order.
                                                        userInfo = personIIN.get(position);
                                                        mIinEditText.setText(userInfo.iin);
                                                        mUnknownIIN.setChecked(false);
                                                        mPersonsDialog.dismiss();
                                                    }
                                                });
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(final VolleyError error) {
                                    // A 404 shows a not-found dialog and keeps the screen. Any
                                    // other error goes through errorDialogCloseListener, whose
                                    // close finishes the activity.
                                    if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                                        GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404), getActivity());
                                    } else {
                                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                                    }
                                }
                            });
                }
                break;
            case R.id.pay_button:
                // Payment needs a non-empty IIN and all payment fields filled; only the IIN
                // warning is set here, since the others were set above.
                if (!mIinEditText.getText().toString().isEmpty() && !warning)
                    performTransaction();
                else {
                    if (mIinEditText.getText().toString().isEmpty())
                        warning_iin.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void performTransaction() {
        // Disabling the inputs first shows the loader on the pay button and freezes the values
        // that go into the request.
        enableButtons(false);
        JSONObject params = new JSONObject();
        try {
            params.put("debtorIin", mIinEditText.getText().toString().trim());
            // The amount is sent as the raw text in the field, after any reformatting that
            // verify2DigitalPlaces has applied on focus loss or type selection.
            params.put("amount", mAmount.getText().toString());
            params.put("accountNumber", mAccountCode.getText().toString());
            params.put("contributionTypeId", mSelectedContributionType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The returned task is stored so that onStop can cancel it.
        mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), params,
                new PaymentUtils.TransactionResponseListener() {
                    @Override
                    public void onResponseReceived(final Transaction response) {
                        // Success moves to the gateway on the back stack, so Back returns to this
                        // form. The inputs stay disabled, because only onError re-enables them.
                        DefaultServiceGatewayFragment frag = DefaultServiceGatewayFragment.newInstance(response, getServicePrefix());
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, frag)
                                .addToBackStack(null)
                                .commit();
                    }

                    @Override
                    public void onError(final int code, final String description) {
                        // Every error re-enables the inputs, then maps the code to a message. Code
                        // 0 gives the no-network message, UNAUTHORIZED the forbidden handler, 400
                        // an invalid-value message, 1000 or 2000 the timeout message, and 405 the
                        // invalid bill or bank number message; all other codes give a
                        // technical-error message.
                        enableButtons(true);
                        if (code == 0) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                        } else if (code == Constants.UNAUTHORIZED) {
                            GlobalUtils.forbiddenError(getActivity());
                        } else if (code == 400) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                        } else if (code == 2000 || code == 1000) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                        } else if (code == 405) {
                            GlobalUtils.showErrorDialog(getString(R.string.title_attention),
                                    getString(R.string.invalid_bill_bank_number),
                                    getActivity());
                        } else {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error), getActivity());
                        }
                    }
                });
    }

    /**
     * state false shows the pay button's loader and locks the type picker, account and amount; the
     * find button and IIN field are left as they are.
     */
    public void enableButtons(final boolean state) {
        mPayButton.toggleLoader(!state);
        mSelectOperationType.setEnabled(state);
        mAccountCode.setEnabled(state);
        mAmount.setEnabled(state);
    }

    @Override
    public void onStart() {
        // The host activity must be a BasePaymentActivity, or this cast throws.
        super.onStart();
        ((BasePaymentActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onResume adds the watcher to the name fields and the date picker once more.
        mDatePicker.addTextChangedListener(warningHidingWatcher);
        mLastNameEdit.addTextChangedListener(warningHidingWatcher);
        mFirstNameEdit.addTextChangedListener(warningHidingWatcher);
        mMiddleNameEdit.addTextChangedListener(warningHidingWatcher);
    }

    private void updateLayout(final boolean checked) {
        // Checked shows switcher child 0, and unchecked shows child 1.
        int state = checked ? 0 : 1;
        mViewSwitcherType.setDisplayedChild(state);
    }

    @Override
    public String getServicePrefix() {
        // This prefix is passed to the dictionary, search and transaction calls, and is the tag
        // cancelled in onStop.
        return ServicePrefixEnum.K10_04.get();
    }

    /**
     * Used for search errors other than 404: closing the error dialog also finishes the whole
     * activity.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {

        @Override
        public void onClick(final CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    TextWatcher emptyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Any change in a watched field re-checks all seven fields and hides each warning whose field
     * now has text. Account and amount carry no copy of this watcher, so their warnings hide only
     * when a watched field changes.
     */
    TextWatcher warningHidingWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!mAccountCode.getText().toString().isEmpty())
                warning_accnumber.setVisibility(View.GONE);
            if (!mSelectOperationType.getText().toString().isEmpty())
                warning_type.setVisibility(View.GONE);
            if (!mAmount.getText().toString().isEmpty())
                warning_amount.setVisibility(View.GONE);

            if (!mFirstNameEdit.getText().toString().isEmpty())
                warning_firstname.setVisibility(View.GONE);
            if (!mLastNameEdit.getText().toString().isEmpty())
                warning_lastname.setVisibility(View.GONE);
            if (!mDatePicker.getText().toString().isEmpty())
                warning_date.setVisibility(View.GONE);
            if (!mIinEditText.getText().toString().isEmpty())
                warning_iin.setVisibility(View.GONE);
        }
    };

    /**
     * Besides hiding the keyboard, this re-runs the amount decimal check each time one of the
     * three input fields loses focus.
     */
    public void hideKeyboard(View focusView) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        GlobalUtils.verify2DigitalPlaces(mAmount, amountRegex2Digits, amountRegex1Digit);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateLayout(isChecked);
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear,
                              int dayOfMonth) {
        // Builds an unpadded string from the spinner values; monthOfYear is 0-based, so (1990, 2,
        // 5) gives "5-3-1990".
        String dateString = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            java.util.Date mCalendarDate = format.parse(dateString);
            cal.setTime(mCalendarDate);
            // The parse and format round trip zero-pads the text, so "5-3-1990" becomes
            // "05-03-1990". The dialog's close listener later overwrites it with the unpadded
            // form.
            mDatePicker.setText(format.format(cal.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
