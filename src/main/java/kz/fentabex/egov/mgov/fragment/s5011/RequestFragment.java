/*
 * Collects the details for a test-booking request under service prefix "P50.11" and hands the
 * started transaction to a signing screen. When the view is created it loads three option lists
 * through ArtaSinergy.GetArtaSinergy and fills the category, type and language-level dialogs from
 * them. Any change to a picker's text runs pickerWatcher, which clears the chosen date and, once
 * the required choices are present, fetches available dates into the date dialog. Pressing the pay
 * button first asks for date approval, then starts a transaction with the approved amount and
 * terminal, then opens DefaultServiceGatewaySignFragment. Each request failure logs the HTTP
 * status, cancels every request tagged with the service prefix and shows an error dialog whose
 * close button navigates back.
 */
package kz.fentabex.egov.mgov.fragment.s5011;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewaySignFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.ArtaSinergy;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.ArtaSinergyDates;
import kz.fentabex.egov.mgov.model.ArtaSinergyDatesApproval;
import kz.fentabex.egov.mgov.model.ArtaSinergyType;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener {

    /**
     * Accepts only the fully formatted phone shape, for example "(701) 123-45-67"; bare digits
     * such as "7011234567" fail, so the pay button stays disabled until the contact field has been
     * reformatted.
     */
    private final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$");
    /**
     * Reformats the contact field as the user types and re-checks the form after every edit; it
     * must be attached only through enableTextListeners so it is never registered twice.
     */
    TextWatcher contactWatcher = new TextWatcher() {

        // Length of the contact text just before the edit, passed to
        // GlobalUtils.inputMobilePhonePretty for the character-by-character case.
        int previousLength = 0;
        // Holds the "after" count from beforeTextChanged, the number of characters the edit
        // inserts; afterTextChanged uses it to tell a bulk insert from typing.
        private int mVerifChanges;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateForm();
            return;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Both values are captured before Android applies the edit, because afterTextChanged
            // only sees the text that results.
            previousLength = mEditTextContact.getText().toString().length();
            mVerifChanges = after;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = mEditTextContact.getText().toString();
            // The watcher detaches itself before rewriting the text; otherwise setText would call
            // afterTextChanged again and recurse without end.
            mEditTextContact.removeTextChangedListener(this);

            // Inserting three or more characters at once, such as a paste or the whole stored
            // number from setText (10 digits included), rebuilds the full string; typing one or
            // two characters is formatted incrementally on the live Editable.
            if (mVerifChanges == 10 || mVerifChanges > 2) {
                mEditTextContact.setText(GlobalUtils.mobilePhonePlainText2REGEX(str));
            } else {
                GlobalUtils.inputMobilePhonePretty(str, s, previousLength);
            }

            // Re-attached only after the rewrite, so later user edits are watched again.
            mEditTextContact.addTextChangedListener(this);
            validateForm();
            return;
        }
    };
    /**
     * Kept from onAttach and used by the network callbacks for error dialogs and the request
     * queue.
     */
    private Activity mContext;
    private EditText mEditTextIIN;
    private EditText mEditTextContact;

    private MGOVPicker mCategoryPicker;
    private MGOVPicker mKnowledgePicker;
    private MGOVPicker mTypePicker;

    private TextView mKnowledgeLabel;

    private CustomDialog mCategoryDialog;
    private CustomDialog mKnowledgeDialog;
    private CustomDialog mTypeDialog;

    private MGOVPicker mDatePicker;
    private CustomDialog mDateDialog;
    private ButtonWithLoader mPayButton;
    /**
     * Dates returned by the last dates request; null until a request succeeds and reset to null
     * whenever a picker's text changes.
     */
    private ArtaSinergyDates mDates;

    private ProgressDialog mWaitingProgress;
    /**
     * The selected category, type and level remain null until a dialog row is picked or a default
     * name matches in buildDialog; validateForm and pickerWatcher both test for null.
     */
    private ArtaSinergyType mCategory;
    private ArtaSinergyType mKnowledge;
    private ArtaSinergyType mType;
    private ArtaSinergyType mDate;
    /**
     * Index into mDates.dates, with -1 meaning no date selected; validateForm and getJSONParams
     * both check for the -1 sentinel.
     */
    private int mSelectedDate;
    /**
     * Counts finished option-list loads so the shared loading dialog closes only after all of them
     * arrive.
     */
    private int mVolleyRequestCounter;

    /**
     * Creates the fragment with the given arguments.
     * @param params bundle of arguments
     * @return initialized fragment
     */
    public static RequestFragment newInstance(Bundle params) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Stored here because Volley callbacks can run when getActivity() is no longer the value
        // needed for dialogs.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_service_p_50_11_request, container, false);

        // Reset on every view creation so a recreated view starts with no date selected and a
        // fresh load count.
        mSelectedDate = -1;
        mVolleyRequestCounter = 0;

        mPayButton = (ButtonWithLoader) layout.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);

        mEditTextIIN = (EditText) layout.findViewById(R.id.iin);
        mEditTextContact = (EditText) layout.findViewById(R.id.contact);

        mCategoryPicker = (MGOVPicker) layout.findViewById(R.id.categoryPicker);
        mTypePicker = (MGOVPicker) layout.findViewById(R.id.typePicker);
        mKnowledgePicker = (MGOVPicker) layout.findViewById(R.id.knowledgePicker);
        mDatePicker = (MGOVPicker) layout.findViewById(R.id.datePicker);

        mKnowledgeLabel = (TextView) layout.findViewById(R.id.knowledgeLabel);

        // Each picker gets its own CustomDialog, and the item listener passed in later decides
        // what a row tap stores.
        mCategoryDialog = new CustomDialog(getActivity(), 2);
        mTypeDialog = new CustomDialog(getActivity(), 2);
        mKnowledgeDialog = new CustomDialog(getActivity(), 2);
        mDateDialog = new CustomDialog(getActivity(), 2);

        // Level choices stay hidden until a type with id "02" is picked in typeItemClickListener.
        mKnowledgePicker.setVisibility(View.GONE);
        mKnowledgeLabel.setVisibility(View.GONE);

        mCategoryPicker.bindDialog(mCategoryDialog);
        mTypePicker.bindDialog(mTypeDialog);
        mKnowledgePicker.bindDialog(mKnowledgeDialog);
        mDatePicker.bindDialog(mDateDialog);

        String popupMessage = getString(R.string.loading_popup);
        // One loading dialog covers all three option-list requests; buildDialog dismisses it after
        // the last success or on the first failure.
        mWaitingProgress = ProgressDialog.show(getActivity(), null, popupMessage);

        // The three requests run at the same time; each callback fills its own dialog but may also
        // set the default category or type.
        buildDialog(ArtaSinergy.ArtaSinergyEnum.CATEGORIES, mCategoryDialog, mCategoryPicker, categoryItemClickListener);
        buildDialog(ArtaSinergy.ArtaSinergyEnum.TYPES, mTypeDialog, mTypePicker, typeItemClickListener);
        buildDialog(ArtaSinergy.ArtaSinergyEnum.LANGUAGE_LEVELS, mKnowledgeDialog, mKnowledgePicker, knowledgeItemClickListener);

        // Detaching and reattaching around the IIN update leaves each watcher registered exactly
        // once.
        disableTextListeners();
        mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        enableTextListeners();

        // With contactWatcher attached, loading the stored number here triggers the bulk-reformat
        // branch.
        mEditTextContact.setText(SharedPreferencesUtils.getMsisdn(getActivity()));

        // pickerWatcher runs on this setText, but because mCategory is still null it only clears
        // the date fields and returns without a request.
        mCategoryPicker.setText(getResources().getString(R.string.category_test_default_value));

        return layout;
    }

    @Override
    public void onStart() {
        // Reattaches the watchers that onStop removed; removing first keeps a watcher from being
        // added twice when onStart runs without a matching onStop.
        super.onStart();
        disableTextListeners();
        enableTextListeners();
    }

    /**
     * Requests one option list, tagged with the service prefix, and on success wires it into the
     * given dialog and enables the picker; the default category and type are matched against
     * localized names in the same pass.
     */
    private void buildDialog(final ArtaSinergy.ArtaSinergyEnum resource, final CustomDialog dialog, final MGOVPicker picker, final AdapterView.OnItemClickListener listener) {
        ArtaSinergy.GetArtaSinergy(getActivity(), resource, getServicePrefix(), new Response.Listener<ArrayList<ArtaSinergyType>>() {
            @Override
            public void onResponse(ArrayList<ArtaSinergyType> response) {
                // Drops only the first item whose id is "0"; breaking right after remove keeps the
                // for-each iterator from throwing ConcurrentModificationException.
                for (ArtaSinergyType t : response) {
                    if (t.id.equals("0")) {
                        response.remove(t);
                        break;
                    }
                }

                // The dialog receives its own copy of the list, separate from the response list
                // used below.
                dialog.setItems((List<ArtaSinergyType>)new ArrayList<ArtaSinergyType>(response), listener);

                // Skipped when the fragment is detached, because getResources() would fail without
                // an activity.
                if (getActivity() != null) {
                    String category = getResources().getString(R.string.category_test_default_value);
                    String type = getResources().getString(R.string.type_of_test_default);
                    // Picks which localized name to compare: an English device compares the "ru"
                    // names, while any other language uses its own code, so "kk" compares the "kk"
                    // names.
                    String dataKey = "ru";
                    if (Locale.getDefault().getLanguage().equals("en")) {
                        dataKey = "ru";
                    }
                    else {
                        dataKey = Locale.getDefault().getLanguage();
                    }
                    // The first item whose name equals the default category or default type
                    // becomes mCategory or mType; setting the picker text then runs pickerWatcher,
                    // which may fetch dates once both are known.
                    for (int i = 0; i < response.size(); i++) {
                        if (response.get(i).getString(dataKey).equals(category)) {
                            mCategory = response.get(i);
                            mCategoryPicker.setText(category);
                            break;
                        }
                        else if (response.get(i).getString(dataKey).equals(type)) {
                            mType = response.get(i);
                            mTypePicker.setText(type);
                            break;
                        }
                    }
                    // The picker becomes usable only after its list has loaded.
                    picker.setEnabled(true);
                }

                // Success callbacks run on the main thread, so the counter needs no locking; the
                // dialog closes when the count reaches the number of ArtaSinergyEnum values.
                mVolleyRequestCounter++;
                if (mVolleyRequestCounter == ArtaSinergy.ArtaSinergyEnum.values().length) {
                    mWaitingProgress.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                // A failure closes the loading dialog at once, without waiting for the other
                // lists.
                mWaitingProgress.dismiss();

                String httpCode = "An unspecified error has occurred.";
                if (errorResponse != null && errorResponse.networkResponse != null) {
                    httpCode = Integer.toString(errorResponse.networkResponse.statusCode);
                }
                Log.e("error", httpCode);

                // Cancels every request tagged with this service prefix, which includes the other
                // option-list loads that are still pending.
                RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
                GlobalUtils.handleHttpError(mContext, errorResponse, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                });
            }
        });

        // Runs right after the request is queued, before any response, reloading the stored IIN
        // and phone; the watcher swap keeps each watcher registered once.
        disableTextListeners();
        mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        enableTextListeners();

        mEditTextContact.setText(SharedPreferencesUtils.getMsisdn(getActivity()));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stop the watchers so no new dates request starts while the fragment is stopped.
        disableTextListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drop pending requests once the fragment is gone.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    public void validateForm() {
        // The pay button is enabled only when the phone matches the pattern, a category and type
        // are chosen, a level is chosen if the type id is "02", and a date index is set.
        boolean validData = phoneNumberValidation.matches(mEditTextContact.getText().toString().trim())
                && mCategory != null && mCategoryPicker.getText().length() != 0
                && mType != null && (!mType.id.equals("02") || mKnowledge != null)
                && mSelectedDate != -1;
        mPayButton.setEnabled(validData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_button:
                // Locks the inputs and shows the button loader; each exit path below calls
                // setFormState(true) except a successful sign screen hand-off, which also unlocks
                // before navigating.
                setFormState(false);
                try {
                    // Step one: the server checks the current choices; only a response with
                    // success true leads on to starting a transaction.
                    ArtaSinergy.GetArtaSinergyDatesApproval(getActivity(), getServicePrefix(), getJSONParams(), new Response.Listener<ArtaSinergyDatesApproval>() {
                        @Override
                        public void onResponse(ArtaSinergyDatesApproval response) {
                            if (response.success == true) {
                                // Step two payload reuses the chosen date and takes the amount and
                                // terminal from the approval response; the IIN is sent as
                                // applicant, payer and declarant.
                                final JSONObject params = new JSONObject();
                                try {
                                    params.put("iin", mEditTextIIN.getText().toString());
                                    params.put("requestNumber", "");
                                    params.put("date", mDates.dates[mSelectedDate]);
                                    params.put("amount", response.paymentSum);
                                    params.put("terminal", response.paymentTerminalId);
                                    params.put("payerIIN", mEditTextIIN.getText().toString());
                                    params.put("declarantUin", mEditTextIIN.getText().toString());
                                    // Keeps digits only, so "(701) 123-45-67" is sent as
                                    // "7011234567".
                                    params.put("phone", mEditTextContact.getText().toString().trim().replace(" ", "").replace("-", "").replace("(", "").replace(")", ""));
                                    // The level is added only when the current type id is "02",
                                    // even if an earlier level choice is still held.
                                    if (mKnowledge != null && mType.id.equals("02")) {
                                        params.put("level", mKnowledge.id);
                                    }
                                    params.put("category", mCategory.id);
                                    params.put("testType", mType.id);

                                    // On success the transaction and the same params go to the
                                    // signing screen; the back stack entry lets Back return to
                                    // this form.
                                    ArtaSinergy.StartTransaction(getActivity(), getServicePrefix(), params, new Response.Listener<kz.fentabex.egov.mgov.model.Transaction>() {
                                        @Override
                                        public void onResponse(kz.fentabex.egov.mgov.model.Transaction response) {
                                            setFormState(true);

                                            DefaultServiceGatewaySignFragment fragment =
                                                DefaultServiceGatewaySignFragment.newInstance(response, getServicePrefix(), params);

                                            getActivity()
                                                .getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.container, fragment)
                                                    .addToBackStack(null)
                                                .commit();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            setFormState(true);

                                            String httpCode = "An unspecified error has occurred.";
                                            if (error != null && error.networkResponse != null) {
                                                httpCode = Integer.toString(error.networkResponse.statusCode);
                                            }
                                            Log.e("error", httpCode);

                                            // As in the other error handlers, every pending
                                            // request with this prefix is cancelled before the
                                            // error dialog is shown.
                                            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
                                            GlobalUtils.handleHttpError(mContext, error, new CustomDialog.OnCloseClickListener() {
                                                @Override
                                                public void onClick(CustomDialog dialog) {
                                                    dialog.dismiss();
                                                    getActivity().onBackPressed();
                                                }
                                            });
                                        }
                                    });
                                } catch (JSONException ex) {
                                    // A failed put stops the flow before StartTransaction and
                                    // unlocks the form so the user can retry.
                                    ex.printStackTrace();
                                    setFormState(true);
                                }
                            } else {
                                // An approval with success false unlocks the form and shows a
                                // general server error, with no navigation.
                                setFormState(true);
                                GlobalUtils.showErrorDialog(mContext.getString(R.string.server_fault_error), mContext);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError errorResponse) {
                            setFormState(true);

                            String httpCode = "An unspecified error has occurred.";
                            if (errorResponse != null && errorResponse.networkResponse != null) {
                                httpCode = Integer.toString(errorResponse.networkResponse.statusCode);
                            }
                            Log.e("error", httpCode);

                            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
                            GlobalUtils.handleHttpError(mContext, errorResponse, new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                    getActivity().onBackPressed();
                                }
                            });
                        }
                    });
                } catch (JSONException ex) {
                    // Thrown by getJSONParams before any request is sent, so only the form needs
                    // unlocking.
                    setFormState(true);
                }
                break;
        }
    }

    /**
     * Builds the request body shared by the dates and approval calls; mCategory and mType must be
     * non-null, which validateForm and pickerWatcher check before calling it.
     */
    private JSONObject getJSONParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("iin", mEditTextIIN.getText());
        params.put("categoryCode", mCategory.id);
        params.put("typeCode", mType.id);
        // languageLevelCode is added whenever a level is held, independent of the current type.
        if (mKnowledge != null) {
            params.put("languageLevelCode", mKnowledge.id);
        }
        // The date is included only after a dates response has arrived and an index has been
        // selected, so the dates request itself is sent without one.
        if (mSelectedDate != -1 && mDates != null) {
            params.put("date", mDates.dates[mSelectedDate]);
        }
        return params;
    }

    /**
     * Removes both watchers from the three pickers and the contact field; the IIN field and date
     * picker are never watched.
     */
    private void disableTextListeners() {
        mCategoryPicker.removeTextChangedListener(pickerWatcher);
        mKnowledgePicker.removeTextChangedListener(pickerWatcher);
        mTypePicker.removeTextChangedListener(pickerWatcher);
        mEditTextContact.removeTextChangedListener(contactWatcher);
    }

    /**
     * Call only after disableTextListeners, because adding a watcher that is already attached
     * would register it twice.
     */
    private void enableTextListeners() {
        mCategoryPicker.addTextChangedListener(pickerWatcher);
        mKnowledgePicker.addTextChangedListener(pickerWatcher);
        mTypePicker.addTextChangedListener(pickerWatcher);
        mEditTextContact.addTextChangedListener(contactWatcher);
    }

    /**
     * The IIN field is left as it is, and the pay button's enabled state is left to validateForm.
     */
    private void setFormState(boolean state) {
        mEditTextContact.setEnabled(state);
        mCategoryPicker.setEnabled(state);
        mTypePicker.setEnabled(state);
        mKnowledgePicker.setEnabled(state);
        mDatePicker.setEnabled(state);
        mPayButton.toggleLoader(!state);
    }

    @Override
    public String getServicePrefix() {
        // Also used as the Volley tag, so cancelAll with this value stops every request started by
        // this fragment.
        return "P50.11";
    }

    /**
     * Stores the tapped category; setting the picker text also runs pickerWatcher, which refreshes
     * the dates.
     */
    AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCategory = (ArtaSinergyType) parent.getItemAtPosition(position);
            mCategoryPicker.setText(mCategory.toString());
            validateForm();
            mCategoryDialog.dismiss();
        }
    };

    AdapterView.OnItemClickListener knowledgeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mKnowledge = (ArtaSinergyType) parent.getItemAtPosition(position);
            mKnowledgePicker.setText(mKnowledge.toString());
            validateForm();
            mKnowledgeDialog.dismiss();
        }
    };

    /**
     * Stores the tapped type and shows the level picker only for type id "02"; the held level is
     * not cleared when the type changes.
     */
    AdapterView.OnItemClickListener typeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mType = (ArtaSinergyType) parent.getItemAtPosition(position);
            mTypePicker.setText(mType.toString());
            if (mType.id.equals("02")) {
                mKnowledgePicker.setVisibility(View.VISIBLE);
                mKnowledgeLabel.setVisibility(View.VISIBLE);
            }
            else {
                mKnowledgePicker.setVisibility(View.GONE);
                mKnowledgeLabel.setVisibility(View.GONE);
            }
            validateForm();
            mTypeDialog.dismiss();
        }
    };

    /**
     * Any category, type or level text change invalidates the current date list and, once the
     * required choices are present, requests a new one.
     */
    TextWatcher pickerWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watchers stay off while dates load so further text changes cannot start a second
            // request; each branch below reattaches them.
            disableTextListeners();
            mDatePicker.setEnabled(false);
            mDatePicker.setText("");
            mDates = null;
            mSelectedDate = -1;
            mPayButton.setEnabled(false);
            // Without a category, a type, or a level required by type "02", only the reset happens
            // and no request is made.
            if (mCategory == null || mCategoryPicker.getText().length() == 0
                    || mType == null || (mType.id.equals("02") && mKnowledge == null)) {
                enableTextListeners();
                return;
            }

            // Not cancelable, so the user cannot leave it while the listeners are detached and the
            // date fields are reset.
            final ProgressDialog progress = ProgressDialog.show(getActivity(), null, getString(R.string.loading_popup));
            progress.setCancelable(false);
            try {
                ArtaSinergy.GetArtaSinergyDates(getActivity(), getServicePrefix(), getJSONParams(), new Response.Listener<ArtaSinergyDates>() {
                    @Override
                    public void onResponse(ArtaSinergyDates response) {
                        // A null or empty date list counts as a server fault; the date picker
                        // stays disabled and no date is selected.
                        if (response == null || response.dates.length == 0) {
                            progress.dismiss();
                            enableTextListeners();
                            GlobalUtils.showErrorDialog(mContext.getString(R.string.server_fault_error), mContext);
                            return;
                        }

                        mDates = response;
                        // Each date is treated as epoch milliseconds and shown like "05-03-2024 |
                        // 14:30", formatted in the device time zone.
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy | HH:mm");
                        final String[] labels = new String[response.dates.length];
                        for (int i = 0; i < mDates.dates.length; i++) {
                            labels[i] = format.format(new Date(mDates.dates[i]));
                        }
                        // A row tap stores its index, which also indexes mDates.dates, so labels
                        // and dates stay aligned.
                        mDateDialog.setItems(labels, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                mSelectedDate = position;
                                mDatePicker.setText(labels[mSelectedDate]);
                                mDateDialog.dismiss();
                                validateForm();
                            }
                        });

                        mDatePicker.setEnabled(true);

                        progress.dismiss();

                        // Watchers come back before the default date is set; the date picker has
                        // no watcher, so this order does not start another request.
                        enableTextListeners();

                        // The first date is preselected, so the form can become valid without
                        // opening the date dialog.
                        mDatePicker.setText(labels[0]);
                        mSelectedDate = 0;
                        validateForm();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError errorResponse) {
                        // Failure reattaches the watchers and leaves mDates null and mSelectedDate
                        // at -1 as set above.
                        progress.dismiss();
                        enableTextListeners();

                        String httpCode = "An unspecified error has occurred.";
                        if (errorResponse != null && errorResponse.networkResponse != null) {
                            httpCode = Integer.toString(errorResponse.networkResponse.statusCode);
                        }
                        Log.e("error", httpCode);

                        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
                        GlobalUtils.handleHttpError(mContext, errorResponse, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                getActivity().onBackPressed();
                            }
                        });
                    }
                });
            } catch (JSONException ex) {
                // getJSONParams failed before sending, so the loading dialog is closed and the
                // watchers are restored.
                progress.dismiss();
                enableTextListeners();
            }
        }


    };
}
