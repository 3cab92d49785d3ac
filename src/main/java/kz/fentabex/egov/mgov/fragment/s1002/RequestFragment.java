/*
 * Collects a mobile top-up payment request (payer IIN, operator, phone number and amount),
 * validates it and hands the resulting transaction to a gateway screen. The operator list loads
 * from a dictionary request once the view exists, and choosing an operator sets both the picker
 * label and the selected id. One shared text watcher formats the phone number and clears each
 * field's warning as the user types. The phone number and operator name are kept in fields across
 * onPause/onResume, so a number picked from the contact list appears when this fragment returns
 * from the back stack. Requests tagged with the service prefix are cancelled in onStop.
 */
package kz.fentabex.egov.mgov.fragment.s1002;

import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.AutofillContactFragment;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.Contract;
import kz.fentabex.egov.mgov.model.MobileOperator;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener,
		AutofillContactFragment.OnChooseElementListener {

	/**
	 * CONTANTS
	 */
	private static final double MINIMUM_PRICE = 50;
	/**
	 * Inclusive bounds for the amount; performTransaction rejects only values strictly below 50 or
	 * strictly above 15000, so 50 and 15000 themselves pass.
	 */
	private static final double MAXIMUM_PRICE = 15000;



	/** Utils **/
	private final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$");
	/**
	 * Up to ten integer digits followed by exactly one decimal digit, e.g. "100.5"; passed with
	 * the two-digit pattern to verify2DigitalPlaces for the price field.
	 */
	public final RegularExpression amountRegex1Digit = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{1})$");
	public final RegularExpression amountRegex2Digits = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{2})$");

	/**
	 * Used as the close action of HTTP error dialogs, so a failed operator load or person search
	 * closes the whole screen rather than leaving a half-usable form.
	 */
	private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
		@Override
		public void onClick(CustomDialog dialog) {
			dialog.dismiss();
			getActivity().finish();
		}
	};



	/**
	 * UI COMPONENTS
	 */
	private ButtonWithLoader mPayButton;
	private ButtonWithLoader mFindButton;
	private ImageButton	mChooseContactButton;
	/**
	 * Filled with search results from the find button; its close button picks the first result.
	 */
	private CustomDialog mPersonsDialog; // Диалоговое окошко с вариантами настоящего пользователя
	private CustomDialog mOperatorsDialog; // Список операторов
	private CustomDialog mBirthDateDialog;

	/** ViewSwitcher** */
	private ViewSwitcher mViewSwitcherType;
	private CheckBox     mUnknownIIN;

	/** EditText Inputs */
	private EditText mLastNameEdit;
	private EditText mFirstNameEdit;
	private EditText mMiddleNameEdit;

	private EditText mIinEditText;
	private MGOVPicker mOperatorPicker;
	private DatePicker mBirthDatePicker;
	private MGOVPicker mDatePicker;
	private AutoCompleteTextView mMobileEditText;
	private EditText mPriceEditText;
	private TextView mWarningCostTextView;
	private TextView mWarningOperatorTextView;
	private TextView mWarningPhoneNumberTextView;
	private TextView mWarningIinTextView;

	/** DATA */
	private List<MobileOperator> mOperators = new ArrayList<>();
	/**
	 * Last search result list; item and close handlers index into it, so it must be set before
	 * those handlers run.
	 */
	private ArrayList<PersonShort> personIIN; // Список вариантов настоящего пользователя
	private PersonShort userInfo; // Данные пользователя
	/**
	 * Zero means no operator chosen; the save action requires a value above zero.
	 */
	private int mSelectedOperatorId; // Идентификатор выбранного оператора
	private String mOperatorName;
	/**
	 * Holds the phone text while the view is paused or replaced; onResume copies it back into the
	 * field.
	 */
	private String mMobileNumber;

	/** AsyncTasks */
	private PaymentUtils.TransactionRetrieve mTransaction;


	public static RequestFragment newInstance(Bundle args) {
		RequestFragment fragment = new RequestFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both values may come in through the arguments and default to empty, which onViewCreated
		// treats as no preselected operator.
		mMobileNumber = getArguments().getString(ExtrasUtils.EXTRA_PHONE_NUMBER, "");
		mOperatorName = getArguments().getString(ExtrasUtils.EXTRA_OPERATOR_NAME, "");


	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Guests get no options menu, so the save-contract action is only reachable for logged-in
		// users.
		if (SharedPreferencesUtils.getLoggedAsGuest(getActivity()))
			setHasOptionsMenu(false);
		else
			setHasOptionsMenu(true);
		View view = inflater
				.inflate(R.layout.fragment_service_10_02_request, container, false);

		mIinEditText = (EditText)view.findViewById(R.id.iin_edittext);

		/**
		 * Custom-dialog "Выберите ИИН"
		 */
		mPersonsDialog = new CustomDialog(getActivity(), 2);
		mPersonsDialog.setTitle(R.string.search_button);

		mFindButton = (ButtonWithLoader) view.findViewById(R.id.find_person_btn);
		mFindButton.setOnClickListener(this);

		/**
		 * ViewSwitcher case
		 */
		mViewSwitcherType = (ViewSwitcher)view.findViewById(R.id.viewSwitcherType);
		mLastNameEdit    = (EditText)view.findViewById(R.id.lastname_edittext);
		mFirstNameEdit   = (EditText)view.findViewById(R.id.firstname_edittext);
		mMiddleNameEdit  = (EditText)view.findViewById(R.id.middle_edittext);
		mUnknownIIN      = (CheckBox)view.findViewById(R.id.unknown_iin_btn);
		mDatePicker = (MGOVPicker) view.findViewById(R.id.datePicker);

		Calendar calendar = Calendar.getInstance();
		// The birth-date picker is created in code, not inflated, and starts at today's date;
		// passing this registers onDateChanged to keep the date text in sync while the user
		// scrolls.
		mBirthDatePicker = new DatePicker(getActivity());
		mBirthDatePicker.setId(0);
		mBirthDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);

		mBirthDatePicker.setCalendarViewShown(false);
		mBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mBirthDateDialog = new CustomDialog(getActivity(), 2, mBirthDatePicker);
		mDatePicker.bindDialog(mBirthDateDialog);
		mBirthDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
			@Override
			public void onClick(CustomDialog cd) {
				// Writes the date without zero padding, e.g. 5 March 1990 becomes "5-3-1990"; the
				// find button still parses this because SimpleDateFormat's default lenient mode
				// reads "5" for "dd".
				mDatePicker.setText(mBirthDatePicker.getDayOfMonth() + "-" + (mBirthDatePicker.getMonth() + 1) +
						"-" + mBirthDatePicker.getYear());
				cd.dismiss();
			}
		});
		// Hide the unknown-IIN checkbox
		mUnknownIIN.setVisibility(View.GONE);

		mOperatorsDialog = new CustomDialog(getActivity(), 2);
		mOperatorPicker = (MGOVPicker) view.findViewById(R.id.select_operator_button);
		mOperatorPicker.bindDialog(mOperatorsDialog);
		// The same watcher is attached to four fields; afterTextChanged tells them apart by
		// comparing Editable hash codes.
		mOperatorPicker.addTextChangedListener(formTextWatcher);

		mMobileEditText = (AutoCompleteTextView) view.findViewById(R.id.mobile_edittext);
		mMobileEditText.addTextChangedListener(formTextWatcher);

		mChooseContactButton = (ImageButton) view.findViewById(R.id.choose_contact_button);
		mWarningCostTextView = (TextView) view.findViewById(R.id.warning_cost);
		mWarningOperatorTextView = (TextView) view.findViewById(R.id.warning_operator);
		mWarningPhoneNumberTextView = (TextView) view.findViewById(R.id.warning_phone_number);
		mWarningIinTextView = (TextView) view.findViewById(R.id.warning_iin);


		// For logged-in users the IIN is prefilled from stored preferences; for guests the field
		// starts empty and the contact-list button is hidden.
		if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
			mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
			mChooseContactButton.setOnClickListener(this);
		} else {
			mIinEditText.setText("");
			mChooseContactButton.setVisibility(View.GONE);
		}

		// Added after setText so the prefilled IIN does not immediately run the watcher.
		mIinEditText.addTextChangedListener(formTextWatcher);

		mPriceEditText = (EditText) view.findViewById(R.id.price_edittext);
		mPriceEditText.addTextChangedListener(formTextWatcher);

		mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
		mPayButton.setOnClickListener(this);

		/**
		 * Set listeners
		 */
		mMobileEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Puts the cursor at the end of the number on tap, so typed digits append after
				// the formatting characters.
				mMobileEditText.setSelection(mMobileEditText.getText().length());
			}
		});

		mMobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b)
					hideKeyboard(view);
			}
		});

		mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b)
					hideKeyboard(view);
			}
		});

		/** Update Layout
		 * on start.
		 **/
		updateLayout(mUnknownIIN.isChecked());

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// The request uses the service prefix, so onStop's cancelAll on that tag cancels it if the
		// fragment stops first.
		DictionaryData.getMobileOperators(getActivity(),
				getServicePrefix(),
				new Response.Listener<ArrayList<MobileOperator>>() {
					@Override
					public void onResponse(ArrayList<MobileOperator> response) {

						mOperators = response;
						// Matches the name passed in the arguments against each operator's
						// toString, ignoring case; if several match, the last one wins.
						if (!mOperatorName.equals(""))
							for (MobileOperator mobileOperator : mOperators)
								if (mobileOperator.toString().equalsIgnoreCase(mOperatorName))
									mSelectedOperatorId = mobileOperator.getId();
						// Sets the picker label from the id, which also covers an id already set
						// by onChooseElement.
						for (MobileOperator mobileOperator : mOperators)
							if (mobileOperator.getId() == mSelectedOperatorId)
								mOperatorPicker.setText(mobileOperator.toString());
						// Each selection also reformats the price field and updates id and name
						// together, so the label and the id sent with the payment stay consistent.
						mOperatorsDialog.setItems((List) new ArrayList(response), new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {


								MobileOperator operator = (MobileOperator) adapterView.getItemAtPosition(i);
								GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
								mOperatorPicker.setText(operator.toString());
								mSelectedOperatorId = operator.getId();
								mOperatorName = operator.toString();
								mOperatorsDialog.dismiss();
							}
						});
						// The picker only becomes usable once the list has arrived.
						mOperatorPicker.setEnabled(true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						GlobalUtils.handleHttpError(getActivity(),
								error,
								errorDialogCloseListener);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseServiceActivity) getActivity()).showHeader(true);
		// Restores the number saved in onPause or set by onChooseElement; setText runs the watcher
		// and reformats it.
		mMobileEditText.setText(mMobileNumber);
		mOperatorPicker.setText(mOperatorName);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved here because the view may be rebuilt while this fragment sits on the back stack
		// behind the contact list.
		mMobileNumber = mMobileEditText.getText().toString();
	}



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.service1003, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				// Saving a contract needs only a chosen operator and a formatted number; IIN and
				// amount are not checked.
				if (mSelectedOperatorId<=0 || !phoneNumberValidation.matches(mMobileEditText.getText().toString())) {
					GlobalUtils.showErrorDialog(getResources().getString(R.string.not_valid_contract_form_k1002), getActivity());
					return true;
				}
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View editTextView = inflater.inflate(R.layout.styled_edittext, null);

				// получаем поле с формы для ввода текста
				final EditText nameEdit = (EditText) editTextView.findViewById(R.id.name_edittext);

				// создаем конструктор dialog'а
				final CustomDialog saveDialog = new CustomDialog(getActivity(), 1, editTextView);
				saveDialog.setTitle(R.string.title_indicate_name);
				saveDialog.setOnOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// An empty or blank name shows an error and leaves the name dialog open
						// for correction.
						if (nameEdit.getText().toString().trim().length() == 0) {

							GlobalUtils.showErrorDialog(getResources().getString(R.string.error_empty_name), getActivity());
							return;
						}
						// Contract to save
						JSONObject contract = new JSONObject();

						try {

							contract.put("name", nameEdit.getText().toString());
							// The provider id is sent as a string, matching onChooseElement, which
							// parses it back with Integer.parseInt.
							contract.put("provider", Integer.toString(mSelectedOperatorId));
							// The formatted number with brackets and dashes is stored, unlike the
							// payment request, which sends digits only.
							contract.put("contractValue", mMobileEditText.getText().toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The contract is saved under the stored user IIN, not the IIN typed into
						// the form.
						ServiceData.insertContract(getActivity(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()),
								contract,
								new Response.Listener<Void>() {
									@Override
									public void onResponse(Void response) {
										GlobalUtils.showErrorDialog(getString(R.string.success),
												getString(R.string.contact_saved), getActivity());
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error),
												getActivity());
									}
								});

						// The dialog closes right after the request is queued; success or failure
						// is shown later in a separate dialog.
						saveDialog.dismiss();
					}
				});
				saveDialog.show();


				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();


		// Cancels every Volley request tagged with this service's prefix, covering the operator
		// load, person search and contract save.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
		if (mTransaction != null && (mTransaction.getStatus() == AsyncTask.Status.RUNNING))
			mTransaction.cancel(true);
	}

	@Override
	public void onClick(View v) {

		// Hides the soft keyboard before handling any of the registered buttons.
		InputMethodManager inputManager =
				(InputMethodManager) getActivity().
						getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = v;
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

		switch (v.getId()) {
			case R.id.choose_contact_button:
				AutofillContactFragment contactFragment = AutofillContactFragment.
						newInstance(getServicePrefix(), getActionBarTitle(), true);
				getActivity().getSupportFragmentManager().beginTransaction().
						replace(R.id.container, contactFragment).addToBackStack(null).commit();
				break;

			case R.id.find_person_btn:
				// The dialog opens with a loading state before the request, and is closed without
				// a message if the date text cannot be parsed.
				mPersonsDialog.clearContentView();
				mPersonsDialog.toggleDataLoading(true);
				mPersonsDialog.show();
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

				Date fullDate = null;

				try {
					fullDate = sdf.parse(mDatePicker.getText().toString().trim());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (fullDate == null) {
					mPersonsDialog.dismiss();

					return;
				}

				// Only checks that the text parses; the date actually sent comes from the picker
				// fields, with the hour fixed to 18 and the zone set to GMT before the millisecond
				// value is read.
				calendar.set(mBirthDatePicker.getYear(), mBirthDatePicker.getMonth(), mBirthDatePicker.getDayOfMonth(), 18, 0, 0);
				calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
				long dateBirth = calendar.getTimeInMillis();

				UserData.requestPersonIIN(getActivity(), getServicePrefix(),
						mFirstNameEdit.getText().toString(),
						mMiddleNameEdit.getText().toString(),
						mLastNameEdit.getText().toString(),
						dateBirth,
						new Response.Listener<ArrayList<PersonShort>>() {
							@Override
							public void onResponse(ArrayList<PersonShort> response) {
								mPersonsDialog.toggleDataLoading(false);

								personIIN = response;

								// An empty result keeps the dialog open with a "no data" message
								// and registers no selection handlers.
								if (response.size() == 0) {
									mPersonsDialog.setEmptyData(getString(R.string.no_data_found));
									return;
								} else {
									mPersonsDialog.setItems((List) new ArrayList(response), new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
											userInfo = personIIN.get(i);
											mIinEditText.setText(userInfo.iin);
											mUnknownIIN.setChecked(false);
											mPersonsDialog.dismiss();
										}
									});

									// Closing the dialog instead of tapping an item takes the
									// first person found and re-runs validateForm.
									mPersonsDialog.setOnCloseListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (personIIN == null || personIIN.isEmpty()) {
												mPersonsDialog.dismiss();
												return;
											}
											userInfo = personIIN.get(0);
											mIinEditText.setText(userInfo.iin);
											mUnknownIIN.setChecked(false);
											validateForm();
											mPersonsDialog.dismiss();
										}
									});

								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A 404 means no matching person and gets its own message; other
								// errors go to the general handler, which finishes the activity on
								// close.
								if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
									GlobalUtils.showErrorDialog
											(
													getString
															(
																	R.string.data_not_found_404
															),
													getActivity()
											);
								} else {
									GlobalUtils.handleHttpError(
											getActivity(),
											error,
											errorDialogCloseListener);
								}
							}
						});
				break;

			case R.id.pay_button:
				performTransaction();
				break;

		}
	}

	/**
	 * Validation order: all four fields non-empty, then phone format, then amount range; only
	 * after all three pass is the form locked and the transaction request started.
	 */
	private void performTransaction() {
		double price;
		try {
			price = Double.parseDouble(mPriceEditText.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Unparsable text becomes negative infinity so it always falls below MINIMUM_PRICE and
			// gets the range error, e.g. "abc" or "12,5".
			price = Double.NEGATIVE_INFINITY;
		}
		if (isFormFilled()) {
			// VALIDATION OF PHONE NUMBER
			// +7 (111) 222-33-44
			if (!phoneNumberValidation.matches(mMobileEditText.getText().toString())) {
				GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_phone_number_lenght), getActivity());
				return;
			}

			// Examples: 49.99 and 15000.01 are rejected; 50 and 15000 pass.
			if (!(price < MINIMUM_PRICE
					|| price > MAXIMUM_PRICE)) {
				setFormEnable(false);
				JSONObject requestParams = new JSONObject();
				try {
					requestParams.put("debtorIin", mIinEditText.getText().toString().trim());
					requestParams.put("mobileOperatorId", mSelectedOperatorId);
					// Strips every non-digit, so "(123) 456-78-90" is sent as "1234567890".
					requestParams.put("phoneNumber", mMobileEditText.getText().toString().replaceAll("[^0-9]", ""));
					requestParams.put("amount", mPriceEditText.getText().toString());
					// Debtor and declarant both take the same IIN field.
					requestParams.put("declarantUin", mIinEditText.getText().toString().trim());
				} catch (JSONException e) {
					e.printStackTrace();
					setFormEnable(true);
				}

				mTransaction = PaymentUtils.getTransactionUrl(getActivity(),
						getServicePrefix(),
						requestParams,
						new PaymentUtils.TransactionResponseListener() {
							@Override
							public void onResponseReceived(Transaction response) {
								// The callback can arrive after the fragment has detached; without
								// this check getActivity() would be null below.
								if (getActivity() == null) {
									return;
								}
								setFormEnable(true);

								DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(response, getServicePrefix());
								getActivity().getSupportFragmentManager().beginTransaction()
										.replace(R.id.container, fragment)
										.addToBackStack(null)
										.commit();
							}

							@Override
							public void onError(int status, String error) {
								if (getActivity() == null) {
									return;
								}
								setFormEnable(true);

								// Status 0 is treated as no network and 1000 or 2000 as timeouts;
								// any status not listed gets the generic server-fault message.
								if (status == 0) {
									GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
								} else if (status == Constants.UNAUTHORIZED) {
									GlobalUtils.forbiddenError(getActivity());
								} else if (status == 400) {
									GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
								} else if (status == 2000 || status == 1000) {
									GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
								} else {
									GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
								}
							}
						});
			} else {
				GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_interval),
						MINIMUM_PRICE, MAXIMUM_PRICE),
						getActivity());
			}
		} else if (!mMobileEditText.getText().toString().isEmpty() && !phoneNumberValidation.matches(mMobileEditText.getText().toString())) {
			GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_phone_number_lenght), getActivity());
		} else if (!mPriceEditText.getText().toString().isEmpty() && (price < MINIMUM_PRICE
				|| price > MAXIMUM_PRICE)) {
			GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_interval), MINIMUM_PRICE, MAXIMUM_PRICE), getActivity());
		}
	}

	/**
	 * Locks the inputs and shows the pay button's loader while a transaction request is running;
	 * each response path in performTransaction calls this again with true.
	 */
	public void setFormEnable(boolean enable) {
		mPayButton.toggleLoader(!enable);
		mIinEditText.setEnabled(enable);
		mOperatorPicker.setEnabled(enable);
		mMobileEditText.setEnabled(enable);
		mPriceEditText.setEnabled(enable);
		mChooseContactButton.setEnabled(enable);
	}

	/**
	 * Checks every field rather than stopping at the first empty one, so all missing-field
	 * warnings appear at once; only emptiness is checked, so whitespace counts as filled.
	 */
	private boolean isFormFilled() {
		boolean isFill = true;

		if (mIinEditText.getText().toString().isEmpty()) {
			isFill = false;
			mWarningIinTextView.setVisibility(View.VISIBLE);
		}

		if (mMobileEditText.getText().toString().isEmpty()) {
			isFill = false;
			mWarningPhoneNumberTextView.setVisibility(View.VISIBLE);
		}
		if (mOperatorPicker.getText().toString().isEmpty()) {
			isFill = false;
			mWarningOperatorTextView.setVisibility(View.VISIBLE);
		}
		if (mPriceEditText.getText().toString().isEmpty()) {
			isFill = false;
			mWarningCostTextView.setVisibility(View.VISIBLE);
		}


		return isFill;
	}

	/**
	 * Only ever enables buttons and never disables them; it is called only when the person-search
	 * dialog is closed.
	 */
	private void validateForm() {
		if (phoneNumberValidation.matches(mMobileEditText.getText().toString()) &&
				mPriceEditText.getText().toString().trim().length() > 0 &&
				!mOperatorPicker.getText().toString().trim().isEmpty()) {

			// An IIN counts as complete here only at exactly 12 characters.
			if (!mUnknownIIN.isChecked() & mIinEditText.getText().toString().length() == 12) {
				mPayButton.setEnabled(true);
			}

			// The find button needs all three names and a birth date, and only when the
			// unknown-IIN checkbox is checked.
			if (mUnknownIIN.isChecked() &&
					!mLastNameEdit.getText().toString().trim().equals("") &&
					!mFirstNameEdit.getText().toString().trim().equals("") &&
					!mMiddleNameEdit.getText().toString().trim().equals("") &&
					!mDatePicker.getText().toString().trim().equals(""))
				mFindButton.setEnabled(true);
		}
	}

	private void updateLayout(boolean cBoolean) {
		// Child 0 is shown for an unknown IIN (the name search) and child 1 otherwise.
		mViewSwitcherType.setDisplayedChild(cBoolean ? 0 : 1);
	}

	@Override
	public String getServicePrefix() {
		// Also serves as the Volley request tag cancelled in onStop.
		return ServicePrefixEnum.K10_02.get();
	}

	/**
	 * Hooks
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateLayout(isChecked);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		StringBuilder dateBuilder = new StringBuilder();
		// monthOfYear is zero-based, hence the +1; parsing and reformatting pads the result, e.g.
		// 1990, 2, 5 gives "05-03-1990".
		dateBuilder.append(dayOfMonth).append("-").append(monthOfYear + 1).append("-").append(year);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Calendar calendar = Calendar.getInstance();


		try {
			calendar.setTime(sdf.parse(dateBuilder.toString()));
			mDatePicker.setText(sdf.format(calendar.getTime()));
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
	}

	TextWatcher formTextWatcher = new TextWatcher() {

		int lengthBeforeChange = 0;
		private int mVerifChanges;
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			// Always reads the phone field's length, whichever field changed; it is only used in
			// the phone branch.
			lengthBeforeChange = mMobileEditText.getText().toString().length();
			// The number of characters just inserted; more than 2 (which includes 10) is treated
			// as a paste or whole replacement and the full text is reformatted.
			mVerifChanges = i2;
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (editable.hashCode() == mMobileEditText.getText().hashCode()) {
				String sourceText = mMobileEditText.getText().toString();
				// The listener is removed while the text is rewritten so setText does not run this
				// watcher again recursively.
				mMobileEditText.removeTextChangedListener(formTextWatcher);
				if (mVerifChanges == 10 || mVerifChanges > 2) {
					mMobileEditText.setText(GlobalUtils.mobilePhonePlainText2REGEX(sourceText));
				} else {
					// Small edits (up to two characters) are formatted in place on the Editable,
					// using the length before the change.
					GlobalUtils.inputMobilePhonePretty(sourceText, editable, lengthBeforeChange);
				}
				mMobileEditText.addTextChangedListener(formTextWatcher);
				// Any edit to a field hides that field's missing-value warning shown by
				// isFormFilled.
				mWarningPhoneNumberTextView.setVisibility(View.GONE);
			} else if (editable.hashCode() == mOperatorPicker.getText().hashCode()) {
				mWarningOperatorTextView.setVisibility(View.GONE);
			} else if (editable.hashCode() == mPriceEditText.getText().hashCode()) {
				mWarningCostTextView.setVisibility(View.GONE);
			} else if (editable.hashCode() == mIinEditText.getText().hashCode()) {
				mWarningIinTextView.setVisibility(View.GONE);
			}

		}
	};

	public void hideKeyboard(View view) {
		InputMethodManager manager =
				(InputMethodManager) getActivity().
						getSystemService(Context.INPUT_METHOD_SERVICE);

		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// Also normalises the price field's decimals whenever the phone or IIN field loses focus.
		GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
	}

	@Override
	public void onChooseElement(Contract contract) {
		// The provider string must hold an integer, or parseInt throws; the number is only stored
		// here and reaches the field in onResume when the back stack returns to this fragment.
		mSelectedOperatorId = Integer.parseInt(contract.provider);
		mMobileNumber = contract.getNumberPretty(2);
	}
}
