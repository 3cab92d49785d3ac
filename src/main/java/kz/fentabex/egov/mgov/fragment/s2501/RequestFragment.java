/*
 * Runs a service request form that collects a phone number, an email, a branch, a category type, a
 * category and a testing date and time, then submits the request and opens the result screen.
 * Picker contents arrive from the server in a chain: regions and category types load when the view
 * is built, picking a region loads its dates, picking a date fills its times locally, and picking
 * a type starts an eligibility check and loads its categories. Selection callbacks share state
 * through fields that getJsonParams later serializes. Submission runs validation, sendRequest,
 * getServiceState and then the result fragment, in that order. The service prefix passed to each
 * data call is also the tag given to cancelAll when the view goes away or a loader fails.
 */
package kz.fentabex.egov.mgov.fragment.s2501;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.AdgsData;
import kz.fentabex.egov.mgov.logic.CitizenData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.BranchesBuilder;
import kz.fentabex.egov.mgov.model.CategoryTypeBuilder;
import kz.fentabex.egov.mgov.model.EmailModel;
import kz.fentabex.egov.mgov.model.RegisterStatusBuilder;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.TestingDateBuilder;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the next button and as the focus listener for both text
 * fields, so it can hide the keyboard when either field loses focus.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Shown while the stored email is fetched; dismissWaitingProgress and onDestroyView both
     * dismiss it only if it is still showing.
     */
    private ProgressDialog mWaitingProgress;

    /**
     * Holds the number as the user sees it, without the country code; getJsonParams strips the
     * formatting and adds "+7" when sending.
     */
    private AutoCompleteTextView mPhoneNumberEditText;
    private EditText mEmailEditText;
    private ButtonWithLoader nextButton;

    private CustomDialog mRegionCustomDialog;
    private MGOVPicker mRegionPicker;
    private TextView mRegionWarningTextView;

    private CustomDialog mTypeOfCategoryCustomDialog;
    private MGOVPicker mTypeOfCategoryPicker;
    private TextView mTypeOfCategoryWarningTextView;

    private CustomDialog mCategoryCustomDialog;
    private MGOVPicker mCategoryPicker;
    private TextView mCategoryWarningTextView;

    private CustomDialog mDateOfTestingCustomDialog;
    private MGOVPicker mDateOfTestingPicker;
    private TextView mDateOfTestingWarningTextView;

    private CustomDialog mTimeOfTestingCustomDialog;
    private MGOVPicker mTimeOfTestingPicker;
    private TextView mTimeOfTestingWarningTextView;

    private TextView mPhoneNumberWarningTextView;
    private TextView mEmailWarningTextView;

    private PhoneNumberWatcher mPhoneNumberWatcher;

    /**
     * Set when a region is picked; sent as the "branch" object, and its code selects which testing
     * dates are loaded.
     */
    private BranchesBuilder mBrancheSelected;
    /**
     * Category type chosen in the first category picker; sent as the "program" object.
     */
    private CategoryTypeBuilder mProgram;
    /**
     * Category chosen in the second picker from the list loaded for mProgram; sent as the
     * "olkProgram" object.
     */
    private CategoryTypeBuilder mOlkProgram;

    /**
     * Start of the chosen time slot in milliseconds, sent as "day"; 0 means no slot is chosen, and
     * it is reset to 0 whenever the region or the date changes.
     */
    private long mDay;

    /**
     * Cleared together with program when the eligibility check refuses the chosen code.
     */
    private String olkProgram;

    /**
     * Code of the most recent type or category pick; onClick refuses to submit while it is null or
     * empty, and a refused eligibility check sets it back to null.
     */
    private String program;


    /**
     * Arguments go through setArguments so the framework keeps them when it recreates the
     * fragment.
     */
    public static RequestFragment newInstance(Bundle args) {
        final RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are wired first because the loaders started at the end of this method write into
        // the dialogs and pickers as soon as their responses arrive.
        final View view = inflater.inflate(R.layout.fragment_service_25_01_request, container, false);

        mPhoneNumberWarningTextView = (TextView) view.findViewById(R.id.warning_phone_number);
        mEmailWarningTextView = (TextView) view.findViewById(R.id.warning_email);
        mRegionWarningTextView = (TextView) view.findViewById(R.id.warning_region);
        mTypeOfCategoryWarningTextView = (TextView) view.findViewById(R.id.warning_type_of_category);
        mCategoryWarningTextView = (TextView) view.findViewById(R.id.warning_category);
        mDateOfTestingWarningTextView = (TextView) view.findViewById(R.id.warning_date_of_testing);
        mTimeOfTestingWarningTextView = (TextView) view.findViewById(R.id.warning_time_of_testing);

        // The watcher is kept in a field so that it can detach and reattach itself while it
        // rewrites the text.
        mPhoneNumberWatcher = new PhoneNumberWatcher();
        mPhoneNumberEditText = (AutoCompleteTextView) view.findViewById(R.id.phone_number_edittext);
        mPhoneNumberEditText.addTextChangedListener(mPhoneNumberWatcher);
        mPhoneNumberEditText.setOnFocusChangeListener(this);

        final ContentWatcher contentWatcher = new ContentWatcher();
        mEmailEditText = (EditText) view.findViewById(R.id.email_edittext);
        mEmailEditText.addTextChangedListener(contentWatcher);
        mEmailEditText.setOnFocusChangeListener(this);

        // One handler is shared by all loaders; it is passed along with their error dialogs and
        // its onClick closes the dialog and leaves the screen.
        final RequestFragment.CustomDialogHandler customDialogHandler = new RequestFragment.CustomDialogHandler();

        // Each picker gets its own dialog; bindDialog ties the picker to that dialog, and the
        // loaders later fill the dialogs through setItems.
        mRegionCustomDialog = new CustomDialog(getActivity(), 2);
        mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_picker);
        mRegionPicker.bindDialog(mRegionCustomDialog);

        mTypeOfCategoryCustomDialog = new CustomDialog(getActivity(), 2);
        mTypeOfCategoryPicker = (MGOVPicker) view.findViewById(R.id.type_of_category_picker);
        mTypeOfCategoryPicker.bindDialog(mTypeOfCategoryCustomDialog);

        mCategoryCustomDialog = new CustomDialog(getActivity(), 2);
        mCategoryPicker = (MGOVPicker) view.findViewById(R.id.category_picker);
        mCategoryPicker.bindDialog(mCategoryCustomDialog);

        mDateOfTestingCustomDialog = new CustomDialog(getActivity(), 2);
        mDateOfTestingPicker = (MGOVPicker) view.findViewById(R.id.date_of_testing_picker);
        mDateOfTestingPicker.bindDialog(mDateOfTestingCustomDialog);

        mTimeOfTestingCustomDialog = new CustomDialog(getActivity(), 2);
        mTimeOfTestingPicker = (MGOVPicker) view.findViewById(R.id.time_of_testing_picker);
        mTimeOfTestingPicker.bindDialog(mTimeOfTestingCustomDialog);

        nextButton = (ButtonWithLoader) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        // Categories are loaded by type code, so this picker stays disabled until a type is
        // picked.
        mCategoryPicker.setEnabled(false);

        // Both requests start at once and their responses may arrive in either order; region dates
        // and categories are only requested later, from the selection callbacks.
        getRegions(customDialogHandler);
        getTypeOfCategories(customDialogHandler);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored login is used only when the field is empty, so text the view already restored
        // is kept; setText passes through PhoneNumberWatcher, which formats the number.
        if (mPhoneNumberEditText.getText().toString().isEmpty()) {
            String login = SharedPreferencesUtils.getMsisdn(getActivity());
            mPhoneNumberEditText.setText(login);
        }
        // Runs after the phone prefill; getUserEmail itself does nothing when the email field
        // already has text.
        getUserEmail();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still showing when the view is torn down would outlive its window, so it is
        // closed here.
        if (mWaitingProgress != null && mWaitingProgress.isShowing()) {
            mWaitingProgress.dismiss();
        }
        // Cancels every pending request tagged with this service's prefix so no loader callback
        // touches the views after they are gone; the callbacks also return early when
        // getActivity() is null.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }


    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P25_01.get();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next_button) {

            // The program check comes before the loader is switched on, so a missing type only
            // shows a dialog and leaves the form enabled.
            if (TextUtils.isEmpty(program)) {
                GlobalUtils.showErrorDialog(getString(R.string.select_type_of_category), getActivity());
                return;
            }
            // The loader and the disabled form block repeated taps while the request runs; every
            // failure path below and in the callbacks restores them.
            nextButton.toggleLoader(true);
            setFormEnable(false);

            // isFormValid shows the warning for each empty field; when it fails the button and the
            // form are restored at once, with no request sent.
            if (isFormValid()) {
                sendRequest(nextButton);
            } else {
                nextButton.toggleLoader(false);
                setFormEnable(true);
            }
        }
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the loss of focus hides the keyboard, so moving between the two fields does not
        // flicker it.
        if (!hasFocus) {
            hideKeyboard(view);
        }
    }

    //Получения Email
    private void getUserEmail() {
        // A non-empty field means the email was already entered or restored, so no fetch or
        // progress dialog is needed.
        if (!mEmailEditText.getText().toString().isEmpty()) {
            return;
        }
        mWaitingProgress = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        CitizenData.getEmail(getActivity(), new Response.Listener<EmailModel>() {

            @Override
            public void onResponse(EmailModel response) {
                if (getActivity() == null) {
                    return;
                }
                // Only a full response with a contact and result code 100 fills the field; a null
                // response or any other code shows the server fault dialog instead.
                if (response != null && response.contact != null && response.responseInfo != null && response.responseInfo.code == 100) {
                    mEmailEditText.setText(response.contact.value);
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                }
                dismissWaitingProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are shown by the shared HTTP error handler; the progress dialog
                // is closed in both outcomes.
                GlobalUtils.handleHttpError(getActivity(), error);
                dismissWaitingProgress();
            }
        });
    }

    private void dismissWaitingProgress() {
        // Does nothing once the activity is gone or destroyed, so the dialog is never dismissed
        // against a window that no longer exists.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        if (mWaitingProgress != null && mWaitingProgress.isShowing()) {
            mWaitingProgress.dismiss();
        }
    }

    /**
     * @return json object
     */
    private JSONObject getJsonParams() {
        // Builds the submission body from the fields the selection callbacks filled; if any put
        // fails, the trace is printed and the object holds only the keys added before the failure.
        final JSONObject object = new JSONObject();
        try {
            // Gson keeps null fields, and each model's JSON text is parsed back into a JSONObject
            // so it nests as an object and not as a string.
            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeNulls();
            final Gson gson = gsonBuilder.create();

            object.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            object.put("olkProgram", new JSONObject(gson.toJson(mOlkProgram)));
            object.put("program", new JSONObject(gson.toJson(mProgram)));
            object.put("branch", new JSONObject(gson.toJson(mBrancheSelected)));
            object.put("day", mDay);
            // Formatting characters are stripped and "+7" is added, so the displayed "(701)
            // 123-45-67" is sent as "+77011234567".
            object.put("phone", "+7" + mPhoneNumberEditText.getText().toString().trim().replace(" ", "")
                    .replace("-", "").replace("(", "").replace(")", ""));
            object.put("email", mEmailEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * Loads the branches; the close button of the region dialog shows a loader until the response
     * arrives.
     */
    private void getRegions(final CustomDialogHandler customDialogHandler) {
        mRegionCustomDialog.getCloseButton().toggleLoader(true);
        AdgsData.getBranches(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<BranchesBuilder>>() {
                    @Override
                    public void onResponse(ArrayList<BranchesBuilder> response) {
                        mRegionCustomDialog.getCloseButton().toggleLoader(false);
                        if (getActivity() == null) {
                            return;
                        }
                        // An empty list counts as a server fault: the remaining requests of this
                        // screen are cancelled and the error is shown with the handler that leaves
                        // the screen.
                        if (response == null || response.isEmpty()) {
                            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), customDialogHandler);
                            return;
                        }
                        // The response is copied into a raw list to match the item type that
                        // setItems takes.
                        mRegionCustomDialog.setItems((List) new ArrayList(response),
                                new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        BranchesBuilder branchesBuilder = (BranchesBuilder) parent.getItemAtPosition(position);
                                        // The date and time choices and mDay belong to the
                                        // previous branch, so they are cleared before the new
                                        // branch's dates are requested.
                                        mBrancheSelected = branchesBuilder;
                                        mDateOfTestingPicker.setText("");
                                        mTimeOfTestingPicker.setText("");
                                        mDay = 0;
                                        mRegionPicker.setText(branchesBuilder.toString());
                                        mRegionWarningTextView.setVisibility(View.GONE);
                                        mRegionCustomDialog.dismiss();
                                        getDateOfTesting(customDialogHandler, branchesBuilder.getCode());
                                    }
                                });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Any loader failure cancels the other requests of this screen before the
                        // error is shown, so no later callback fills the form behind the error.
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                        mRegionCustomDialog.getCloseButton().toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error, customDialogHandler);
                    }
                });
    }

    //Получаем типы категорий
    private void getTypeOfCategories(final CustomDialogHandler customDialogHandler) {
        // Loads category types; the type picker is enabled only after a non-empty list arrives and
        // is disabled on an empty list or an error.
        mTypeOfCategoryCustomDialog.getCloseButton().toggleLoader(true);
        AdgsData.getTypeOfCategories(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<CategoryTypeBuilder>>() {
                    @Override
                    public void onResponse(final ArrayList<CategoryTypeBuilder> response) {
                        mTypeOfCategoryCustomDialog.getCloseButton().toggleLoader(false);
                        if (getActivity() == null) {
                            return;
                        }
                        if (response != null && !response.isEmpty()) {
                            mTypeOfCategoryCustomDialog.setItems((List) new ArrayList(response),
                                    new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            mTypeOfCategoryPicker.setText(((CategoryTypeBuilder) parent.getItemAtPosition(position)).toString());
                                            mTypeOfCategoryWarningTextView.setVisibility(View.GONE);
                                            mTypeOfCategoryCustomDialog.dismiss();

                                            // A new type invalidates the chosen category, so its
                                            // text is cleared and the picker is enabled for the
                                            // new list.
                                            mCategoryPicker.setText("");
                                            mCategoryPicker.setEnabled(true);
                                            mProgram = ((CategoryTypeBuilder) parent.getItemAtPosition(position));

                                            // The same code drives two requests that run in
                                            // parallel: the eligibility check, which may clear the
                                            // choice, and the category load, which refills the
                                            // category dialog.
                                            String s = ((CategoryTypeBuilder) parent.getItemAtPosition(position)).getCode();
                                            //Проверки на возможность
                                            getRegisterStatus(s);

                                            getCategories(customDialogHandler, s);

                                            // program is set last, so onClick accepts a submission
                                            // once any type has been picked; a category pick later
                                            // replaces it with the category's code.
                                            program = s;
                                        }
                                    });
                            mTypeOfCategoryPicker.setEnabled(true);
                        } else {
                            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), customDialogHandler);
                            mTypeOfCategoryPicker.setEnabled(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }

                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                        mTypeOfCategoryCustomDialog.getCloseButton().toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error, customDialogHandler);
                        mTypeOfCategoryPicker.setEnabled(false);
                    }
                });
    }


    //Получение категорий
    private void getCategories(final CustomDialogHandler customDialogHandler, String code) {
        // Loads the categories for the given type code into the category dialog.
        mCategoryCustomDialog.getCloseButton().toggleLoader(true);
        AdgsData.getCategories(code, getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<CategoryTypeBuilder>>() {
                    @Override
                    public void onResponse(ArrayList<CategoryTypeBuilder> response) {
                        mCategoryCustomDialog.getCloseButton().toggleLoader(false);
                        Log.e("TAG_RESPONSE", String.valueOf(response));

                        if (getActivity() == null) {
                            return;
                        }
                        // A null or empty list is a server fault: remaining requests are cancelled
                        // and the category picker is disabled.
                        if (response == null || response.isEmpty()) {
                            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), customDialogHandler);
                            mCategoryPicker.setEnabled(false);
                            return;
                        }

                        // Entries whose getString() is empty are dropped, so a list of three
                        // entries with one blank string shows two.
                        ArrayList li = new ArrayList();

                        for (int i = 0; i < response.size(); i++) {

                            if (!response.get(i).getString().isEmpty()) {

                                li.add(response.get(i));
                            }

                        }
                        // The picker is enabled both before and after setItems, so it stays usable
                        // once the list is set.
                        mCategoryPicker.setEnabled(true);
                        mCategoryCustomDialog.setItems((List) new ArrayList(li),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        CategoryTypeBuilder ye = ((CategoryTypeBuilder) parent.getItemAtPosition(position));
                                        // The chosen category is kept for the "olkProgram" object,
                                        // and the eligibility check runs again with the category's
                                        // own code.
                                        mOlkProgram = ye;
                                        mCategoryPicker.setText(ye.toString());
                                        mCategoryWarningTextView.setVisibility(View.GONE);

                                        mCategoryCustomDialog.dismiss();
                                        //Проверки на возможность
                                        getRegisterStatus(ye.getCode());

                                        program = ye.getCode();

                                    }
                                });
                        mCategoryPicker.setEnabled(true);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                        mCategoryCustomDialog.getCloseButton().toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error, customDialogHandler);
                        mCategoryPicker.setEnabled(false);
                    }
                });
    }

    //получения ДАТЫ
    private void getDateOfTesting(final CustomDialogHandler customDialogHandler, String code) {

        // Enabled at the start, so when the branch has no free dates the picker stays enabled and
        // the user may pick another region.
        mDateOfTestingPicker.setEnabled(true);
        mDateOfTestingCustomDialog.getCloseButton().toggleLoader(true);

        AdgsData.getDateOfTesting(getActivity(), getServicePrefix(), code,
                new Response.Listener<ArrayList<TestingDateBuilder>>() {
                    @Override
                    public void onResponse(ArrayList<TestingDateBuilder> response) {
                        mDateOfTestingCustomDialog.getCloseButton().toggleLoader(false);
                        if (getActivity() == null) {
                            return;
                        }
                        // A null response is a server fault and disables the date picker; an empty
                        // list only means no free places, and the date dialog is closed.
                        if (response == null) {
                            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), customDialogHandler);
                            mDateOfTestingPicker.setEnabled(false);
                        } else if (response.size() == 0) {
                            GlobalUtils.showErrorDialog(getString(R.string.free_places_not_found), getActivity());
                            mDateOfTestingCustomDialog.dismiss();
                        } else {
                            mDateOfTestingCustomDialog.setItems((List) new ArrayList(response),
                                    new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            TestingDateBuilder builder = ((TestingDateBuilder) parent.getItemAtPosition(position));
                                            mDateOfTestingPicker.setText(builder.toString());
                                            // A new date invalidates the chosen time, so its text
                                            // and mDay are cleared before the time dialog is
                                            // refilled from this date's schedule.
                                            mTimeOfTestingPicker.setText("");
                                            mDay = 0;
                                            mDateOfTestingWarningTextView.setVisibility(View.GONE);
                                            mDateOfTestingCustomDialog.dismiss();
                                            fillTimeOfTestingPicker(builder);
                                        }
                                    });
                            mDateOfTestingPicker.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                        mDateOfTestingCustomDialog.getCloseButton().toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error, customDialogHandler);
                        mDateOfTestingPicker.setEnabled(false);
                    }
                });

    }

    /**
     * Fills the time dialog from a date's schedule with no server request; the close-button loader
     * is switched on and off around the work.
     */
    private void fillTimeOfTestingPicker(final TestingDateBuilder date) {
        mTimeOfTestingCustomDialog.getCloseButton().toggleLoader(true);
        mTimeOfTestingPicker.setEnabled(true);

        if (date.schedule.length == 0) {
            mTimeOfTestingCustomDialog.getCloseButton().toggleLoader(false);
            mTimeOfTestingPicker.setEnabled(false);
            mTimeOfTestingCustomDialog.dismiss();
            mTypeOfCategoryPicker.setEnabled(false);
        }

        // Each schedule entry's toString is what the time picker shows once the entry is chosen.
        mTimeOfTestingCustomDialog.setItems(date.schedule,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // секунды -> миллисекунды
                        mDay = date.schedule[position].availableTime * 1000L;

                        mTimeOfTestingPicker.setText(date.schedule[position].toString());
                        mTimeOfTestingWarningTextView.setVisibility(View.GONE);
                        mTimeOfTestingCustomDialog.dismiss();
                    }
                });

        mTimeOfTestingCustomDialog.getCloseButton().toggleLoader(false);
        mTypeOfCategoryPicker.setEnabled(true);
    }


    // Запрос на возможность получения услуги
    private void getRegisterStatus(String code) {

        // Each check creates its own handler instance; it behaves the same as the one shared in
        // onCreateView.
        CustomDialogHandler customDialogHandler = new CustomDialogHandler();

        AdgsData.getRegisterStatus(getActivity(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()), code,
                new Response.Listener<RegisterStatusBuilder>() {
                    @Override
                    public void onResponse(RegisterStatusBuilder response) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A null response shows a server fault with the leave-the-screen handler;
                        // an allowed response changes nothing.
                        if (response == null) {
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), customDialogHandler);
                        } else if (!response.isAllowed()) {
                            GlobalUtils.showErrorDialog(getString(R.string.service_not_allowed), getActivity());
                            mTypeOfCategoryPicker.setText("");
                            mCategoryPicker.setText("");
                            mCategoryPicker.setEnabled(false);
                            program = null;
                            olkProgram = null;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // The form is re-enabled because a check may fail while a submission has
                        // disabled it.
                        setFormEnable(true);
                        GlobalUtils.handleHttpError(getActivity(), error, customDialogHandler);
                    }
                });
    }

    //Отправка заявки
    private void sendRequest(final ButtonWithLoader loadingButton) {
        // The body is built at the moment of the tap, so it carries the selections as they stand
        // then; the button loader stays on through getServiceState on success.
        PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), getJsonParams(), new PaymentUtils.TransactionResponseListener() {
            @Override
            public void onResponseReceived(Transaction response) {
                if (getActivity() == null) {
                    return;
                }
                // A missing or empty request number counts as a server fault, because the next
                // step needs it to query the request's state.
                if (response == null || response.requestNumber == null || response.requestNumber.isEmpty()) {
                    loadingButton.toggleLoader(false);
                    setFormEnable(true);
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    return;
                }
                getServiceState(loadingButton, response.requestNumber);
            }

            @Override
            public void onError(int errorCode, String description) {
                if (getActivity() == null) {
                    return;
                }
                loadingButton.toggleLoader(false);
                setFormEnable(true);
                // Each error code has its own message: 0 means no network, UNAUTHORIZED goes to
                // forbiddenError, 1000 and 2000 are reported as a timeout, and any code not listed
                // gets the technical error message.
                if (errorCode == 0) {
                    GlobalUtils.showErrorDialog(getString(R.string.network_not_available), getActivity());
                } else if (errorCode == Constants.UNAUTHORIZED) {
                    GlobalUtils.forbiddenError(getActivity());
                } else if (errorCode == 400) {
                    GlobalUtils.showErrorDialog(getString(R.string.error_invalid_value_400), getActivity());
                } else if ((errorCode == 2000) || (errorCode == 1000)) {
                    GlobalUtils.showErrorDialog(getString(R.string.connection_timeout), getActivity());
                } else if (errorCode == 405) {
                    GlobalUtils.showErrorDialog(getString(R.string.title_attention),
                            getString(R.string.invalid_bill_bank_number), getActivity());
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                }
            }
        });
    }


    /**
     * Queries the state of the request just created; both outcomes switch off the loader and
     * re-enable the form before anything else is shown.
     */
    private void getServiceState(final ButtonWithLoader loadingButton, final String requestId) {

        ServiceRequestData.getState(getActivity(), getServicePrefix(), requestId,
                new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState response) {
                        if (getActivity() == null) {
                            return;
                        }
                        loadingButton.toggleLoader(false);
                        setFormEnable(true);
                        if (response == null) {
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                        } else {
                            // The result screen replaces this one in the container and is added to
                            // the back stack, so going back returns to this form.
                            final ResultFragment resultFragment = ResultFragment.newInstance(response, requestId, getServicePrefix());
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, resultFragment).addToBackStack(null).commit();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        loadingButton.toggleLoader(false);
                        setFormEnable(true);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * The next button is left out; its loader state is switched separately by the submit flow.
     */
    private void setFormEnable(final boolean enable) {
        mDateOfTestingPicker.setEnabled(enable);
        mTimeOfTestingPicker.setEnabled(enable);
        mRegionPicker.setEnabled(enable);
        mCategoryPicker.setEnabled(enable);
        mTypeOfCategoryPicker.setEnabled(enable);
        mEmailEditText.setEnabled(enable);
        mPhoneNumberEditText.setEnabled(enable);
    }

    private boolean isFormValid() {
        // Every check runs without returning early, so all empty fields show their warnings at
        // once; picker selections and text watchers hide them again.
        boolean valid = true;
        // Проверка на номер телефона
        if (mPhoneNumberEditText.getText().toString().isEmpty()) {
            mPhoneNumberWarningTextView.setVisibility(View.VISIBLE);
            valid = false;
        }
        if (mEmailEditText.getText().toString().isEmpty()) {
            mEmailWarningTextView.setVisibility(View.VISIBLE);
            valid = false;
        }
        if (mRegionPicker.getText().toString().isEmpty()) {
            mRegionWarningTextView.setVisibility(View.VISIBLE);
            valid = false;
        }
        if (mTypeOfCategoryPicker.getText().toString().isEmpty()) {
            mTypeOfCategoryWarningTextView.setVisibility(View.VISIBLE);
            valid = false;
        }
        if (mCategoryPicker.getText().toString().isEmpty()) {
            mCategoryWarningTextView.setVisibility(View.VISIBLE);
            valid = false;
        }
        if (mDateOfTestingPicker.getText().toString().isEmpty()) {
            mDateOfTestingWarningTextView.setVisibility(View.VISIBLE);
            valid = false;
        }
        if (mTimeOfTestingPicker.getText().toString().isEmpty()) {
            mTimeOfTestingWarningTextView.setVisibility(View.VISIBLE);
            valid = false;
        }

        return valid;
    }

    private void hideKeyboard(View view) {
        // Uses the token of the view that lost focus, because hiding the soft keyboard needs the
        // window that owns it.
        final InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the email warning after any edit; the two methods before afterTextChanged are left
     * empty on purpose by the TextWatcher contract.
     */
    private class ContentWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            mEmailWarningTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the phone number as it is typed; textLengthBefore and mVerifyChanges carry data from
     * beforeTextChanged to afterTextChanged.
     */
    private class PhoneNumberWatcher implements TextWatcher {
        int textLengthBefore = 0;
        private int mVerifyChanges;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int after) {
            // The length is read before the edit, so inputMobilePhonePretty can tell a deletion
            // from an insertion.
            textLengthBefore = mPhoneNumberEditText.getText().toString().length();
            mVerifyChanges = after;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            final String formattedStringREGEX = mPhoneNumberEditText.getText().toString();
            // The watcher is detached before it rewrites the text, because its own edits would
            // call it again without end; it is attached again at the end.
            mPhoneNumberEditText.removeTextChangedListener(mPhoneNumberWatcher);
            mPhoneNumberWarningTextView.setVisibility(View.GONE);
            // при вставке нескольких символов номер форматируется целиком
            if (mVerifyChanges == 10 || mVerifyChanges > 2) {
                mPhoneNumberEditText.setText(GlobalUtils.mobilePhonePlainText2REGEX(formattedStringREGEX));
            } else {
                GlobalUtils.inputMobilePhonePretty(formattedStringREGEX, editable, textLengthBefore);
            }
            mPhoneNumberEditText.addTextChangedListener(mPhoneNumberWatcher);
        }
    }

    /**
     * Passed with dialogs that should end the flow: its onClick closes the dialog and then leaves
     * this screen through the activity's back action.
     */
    private class CustomDialogHandler implements CustomDialog.OnCloseClickListener {

        @Override
        public void onClick(CustomDialog customDialog) {
            customDialog.dismiss();
            getActivity().onBackPressed();
        }
    }
}
