/*
 * The fragment collects an IIN and a chosen center, then hands both to RequestFragment. On
 * creation it either takes a center preset in its arguments or loads a hierarchy of dictionary
 * entries through DictionaryData, drilling down level by level in one dialog until an empty level
 * triggers loading the selectable centers. Edits to the IIN field re-run checkIIN, which asks
 * UserData to look up the person once 12 characters are present and records the outcome in
 * isValidIIN. A map screen offers another way to pick a center, returned through onActivityResult.
 * onStop cancels requests tagged with the service prefix and flags an interrupted center load so
 * that onStart restarts it.
 */
package kz.fentabex.egov.mgov.fragment.sr06;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import kz.fentabex.egov.mgov.activity.NearbyActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Place;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * Lets the user enter an IIN and select a population service center (CHS)
 */
public class SelectCHS extends ServiceInformationFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener, StateChangeListener {

    /**
     * Selectable centers from the last final-level load; the whole list is replaced each time that
     * load answers.
     */
    private ArrayList<Province> mServiceCenters = new ArrayList<>();
    private CustomDialog mBirthDateDialog;
    private CustomDialog mPersonsDialog;
    private MGOVPicker mSelectCHSButton, mDatePicker;
    private CheckBox mUnknownIIN;
    private ButtonWithLoader mFindButton, mNextButton;
    /**
     * Persons from the last name and birth-date search; the dialog callbacks index into it, so it
     * must match the list the dialog shows.
     */
    private ArrayList<PersonShort> personIIN;
    private EditText mIinEditText, mLastNameEdit, mFirstNameEdit, mMiddleNameEdit;
    private DatePicker mBirthDatePicker;
    private ViewSwitcher mViewSwitcherType;
    /**
     * Last entry tapped in the center dialog: a grouping entry at intermediate levels, the chosen
     * center at the final level.
     */
    private Province mServiceCenter;
    /**
     * serviceId is the id of the last grouping entry tapped and is the parent for the next
     * dictionary request; mServiceCenterCode is passed to the next screen and comes from the
     * arguments, a final-level tap or the map result.
     */
    private String serviceId, mServiceCenterCode;
    private ImageButton mShowMapButton;
    private PersonShort userInfo;
    private CustomDialog mSelectCHSDialog;
    private TextView mChsWarningTextView, mIinWarningTextView;
    /**
     * Set asynchronously by the person lookup; while true, edits at 12 or more characters send no
     * new lookup, and any drop below 12 characters resets it.
     */
    private boolean isValidIIN;
    /**
     * Request code that onActivityResult matches against the map screen's result.
     */
    public static final int PICK_SERVICE_CENTER_CODE = 100;

    /**
     * True when the arguments carry a center address; the center picker is then locked and no
     * dictionary load starts.
     */
    private boolean isFromNearby;
    /**
     * Progress dialog of the top-level center load, kept so onStop can dismiss it while it is
     * still showing.
     */
    private ProgressDialog mCentersDialog;
    /**
     * Set by onStop when it dismissed a still-visible center load; onStart reads it to start the
     * load again from the top level.
     */
    private boolean mReloadCenters;
    /**
     * Used for person-search errors other than 404: closing the error dialog finishes the whole
     * host activity, not just this fragment.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog customDialog) {
            customDialog.dismiss();

            getActivity().finish();
        }
    };

    public SelectCHS() {
    }

    /**
     * Arguments must not be null, since onCreateView reads getArguments() without a check.
     */
    public static SelectCHS newInstance(Bundle args) {
        SelectCHS fragment = new SelectCHS();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Contract for items placed on a map: an identifier, a title and description, and latitude and
     * longitude.
     */
    public interface Mapable {
        int getIdentifier();

        String getTitle();

        String getDescription();

        double getLatCoordinate();

        double getLongCoordinate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds views and dialogs first, then chooses between the preset center and a dictionary
        // load.
        View view = inflater.inflate(R.layout.fragment_service_sr_06_select_chs, container, false);

        // Init persons dialog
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
        mChsWarningTextView = (TextView) view.findViewById(R.id.chs_button_warning_text_view);
        mIinWarningTextView = (TextView) view.findViewById(R.id.iin_warning_text_view);

        //Init date picker with current date :
        Calendar c = Calendar.getInstance();
        // The birth-date picker is created in code rather than inflated, starts on today's date,
        // reports changes to onDateChanged and is shown inside mBirthDateDialog.
        mBirthDatePicker = new DatePicker(getActivity());
        mBirthDatePicker.setId(0);
        mBirthDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
        mBirthDatePicker.setCalendarViewShown(false);
        mBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mBirthDateDialog = new CustomDialog(getActivity(), 2, mBirthDatePicker);
        mDatePicker.bindDialog(mBirthDateDialog);

        mBirthDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                // Month gets +1 because DatePicker months are zero-based; values are written
                // unpadded, so 5 March 1990 becomes "5-3-1990", which the "dd-MM-yyyy" parse in
                // the search still accepts.
                mDatePicker.setText((mBirthDatePicker.getDayOfMonth()) + "-" + (mBirthDatePicker.getMonth() + 1) + "-" + (mBirthDatePicker.getYear()));
                customDialog.dismiss();
            }
        });

        //Hide checkbox
        mUnknownIIN.setEnabled(false);
        // While the box stays unchecked, updateLayout shows child 1 and afterTextChanged runs
        // checkIIN on every edit.
        mUnknownIIN.setVisibility(View.GONE);

        isValidIIN = false;

        //Init EditTexts
        mSelectCHSDialog = new CustomDialog(getActivity(), 2);
        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        // Logged-in users get their stored IIN prefilled; guests start with an empty field.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        } else {
            mIinEditText.setText("");
        }

        // MGOVPicker for CHS selection
        mSelectCHSButton = (MGOVPicker) view.findViewById(R.id.chs_button);

        //Init button
        mNextButton = (ButtonWithLoader) view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);

        // Bind dialogs to MGOVPicker
        mSelectCHSButton.bindDialog(mSelectCHSDialog);

        mSelectCHSDialog.setTitle(R.string.title_name_chs);

        mShowMapButton = (ImageButton) view.findViewById(R.id.show_map_button);
        mShowMapButton.setOnClickListener(this);
        mShowMapButton.setEnabled(false);

        // A non-null address argument means the center was picked before this screen opened; its
        // code is taken from the arguments unchanged and the picker is disabled.
        if (getArguments().getString(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS) != null) {
            isFromNearby = true;
            mSelectCHSButton.setText(getArguments().getString(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS));
            mChsWarningTextView.setVisibility(View.GONE);
            mSelectCHSButton.setEnabled(false);

            mServiceCenterCode = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE);
        }

        // validate prefilled IIN
        checkIIN();
        if (!isFromNearby) {
            // show progress bar during get data
            ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.loading_popup));
            // Kept in a field so onStop can dismiss it and mark the load for restart.
            mCentersDialog = progressDialog;
            mReloadCenters = false;

            // false with a null parent requests the top level of the hierarchy; answers go through
            // arrayListListener, which drills further down.
            DictionaryData.getServiceCentersType(getActivity(), false, null, getServicePrefix(), arrayListListener(progressDialog), errorListener(progressDialog));
        }
        // Closing the center dialog requests the top level again, without a progress dialog, so
        // the next opening starts from the first level instead of the last one drilled into.
        mSelectCHSDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectCHSDialog.dismiss();
                DictionaryData.getServiceCentersType(getActivity(), false, null, getServicePrefix(), arrayListListener(null), errorListener(null));
            }
        });

        mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    hideKeyboard(view);
                }
            }
        });


        // Set correct state
        updateLayout(mUnknownIIN.isChecked());

        return view;
    }

    /**
     * Dismisses the progress dialog only when one was given, enables the map button so a center
     * can still be picked from the map, and cancels every queued request tagged with the service
     * prefix before showing the generic HTTP error.
     */
    private Response.ErrorListener errorListener(final ProgressDialog progressDialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mShowMapButton.setEnabled(true);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());

                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        };
    }

    /**
     * Each non-empty answer replaces the dialog items; tapping one requests that entry's children
     * with a listener built by this same method and the same progress dialog. Example: tapping
     * top-level A returns B1 to B3, tapping B2 returns an empty list, so the empty branch loads
     * the centers under B2.
     */
    private Response.Listener<ArrayList<Province>> arrayListListener(final ProgressDialog progressDialog) {
        return new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(ArrayList<Province> response) {
                mSelectCHSDialog.toggleDataLoading(false);

                if (!response.isEmpty()) {
                    // The copy is cast to a raw List because setItems takes items of another
                    // declared type.
                    mSelectCHSDialog.setItems((List) new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mServiceCenter = (Province) parent.getItemAtPosition(position);
                            serviceId = mServiceCenter.id;

                            DictionaryData.getServiceCentersType(getActivity(), false, serviceId, getServicePrefix(), arrayListListener(progressDialog), errorListener(progressDialog));
                            // The dialog stays open and shows a loading state until the next level
                            // arrives.
                            mSelectCHSDialog.toggleDataLoading(true);
                        }
                    });

                    mSelectCHSButton.setEnabled(true);
                    mShowMapButton.setEnabled(true);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    // no nested entries left: load the service centers themselves
                    DictionaryData.getServiceCentersType(getActivity(), true, serviceId, getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
                        @Override
                        public void onResponse(ArrayList<Province> response) {
                            mSelectCHSDialog.toggleDataLoading(false);

                            // Replaced wholesale with each final-level answer.
                            mServiceCenters = response;

                            mSelectCHSDialog.setItems((List) new ArrayList<>(mServiceCenters), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mServiceCenter = (Province) parent.getItemAtPosition(position);
                                    mSelectCHSButton.setText(mServiceCenter.toString());
                                    // Only a final-level tap sets the picker text and the code;
                                    // taps at higher levels leave both unchanged.
                                    mServiceCenterCode = mServiceCenter.code;

                                    // Hide after set value
                                    mSelectCHSDialog.dismiss();
                                }
                            });

                            mSelectCHSButton.setEnabled(true);
                            mShowMapButton.setEnabled(true);
                        }
                    }, errorListener(progressDialog));
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Text changes on the center picker also reach afterTextChanged, so a new center text
        // triggers checkIIN as well.
        mIinEditText.addTextChangedListener(this);
        mSelectCHSButton.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // cancel all network requests
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        // The dialog is still showing only while the top-level load has not answered; only that
        // case is marked for reload, since its answer was just cancelled.
        if (mCentersDialog != null && mCentersDialog.isShowing()) {
            mCentersDialog.dismiss();
            mReloadCenters = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the watchers added in onViewCreated and onResume.
        mIinEditText.removeTextChangedListener(this);
        mSelectCHSButton.removeTextChangedListener(this);
    }

    private void checkIIN() {
        // Only hides the warning; isFormValid is the one place that shows it.
        if (!mIinEditText.getText().toString().isEmpty()) {
            mIinWarningTextView.setVisibility(View.GONE);
        }

        if (mIinEditText.getText().toString().trim().length() < 12) {
            isValidIIN = false;
        }

        // Example: typing the 12th digit sends one lookup; while it is pending isValidIIN is still
        // false, so another edit at 12 or more characters sends another lookup.
        if (!isValidIIN && mIinEditText.getText().toString().trim().length() >= 12) {
            hideIINKeyboard();
            String iinStr = mIinEditText.getText().toString();

            // The person returned is not used; only success or failure sets the flag, and failures
            // are not shown to the user here.
            UserData.getPersons(getActivity(), getServicePrefix(), iinStr, new Response.Listener<PersonShort>() {
                @Override
                public void onResponse(PersonShort response) {
                    isValidIIN = true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isValidIIN = false;
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // IIN checks run only while the unknown-IIN box is unchecked.
        if (!mUnknownIIN.isChecked()) {
            checkIIN();
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for whichever view was clicked, before branching on its id.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.next_button:
                mNextButton.toggleLoader(true);

                // isFormValid checks only that the center text and IIN are non-empty; isValidIIN
                // is not consulted.
                if (isFormValid()) {
                    Bundle bundle = new Bundle();

                    bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE));
                    bundle.putString(ExtrasUtils.EXTRA_IIN, mIinEditText.getText().toString());
                    bundle.putString(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS, mSelectCHSButton.getText().toString());
                    bundle.putString(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE, mServiceCenterCode);
                    // The next screen gets the action bar title, the IIN, the center text and
                    // code; adding to the back stack lets Back return to this form.
                    RequestFragment mFragment = RequestFragment.newInstance(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, mFragment)
                            .addToBackStack(null)
                            .commit();

                    mNextButton.toggleLoader(false);
                } else {
                    mNextButton.toggleLoader(false);
                }
                break;
            case R.id.find_person_btn:
                //Clear scroll view earlier saved
                mPersonsDialog.clearContentView();
                mPersonsDialog.toggleDataLoading(true);
                mPersonsDialog.show();
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MM-yyyy");
                Date curBirthDate = null;
                try {
                    // The parsed date only gates the search; the request below uses the picker's
                    // values.
                    curBirthDate = simpleDate.parse(mDatePicker.getText().toString().trim());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // An empty or unparsable birth-date field closes the dialog without any message.
                if (curBirthDate == null) {
                    mPersonsDialog.dismiss();
                    return;
                }
                // The picked day is set to 18:00:00 and its millisecond value is sent as the birth
                // date.
                cal.set(mBirthDatePicker.getYear(), mBirthDatePicker.getMonth(), mBirthDatePicker.getDayOfMonth(), 18, 0, 0);
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                long stBirthDate = cal.getTimeInMillis();
                UserData.requestPersonIIN(getActivity(), getServicePrefix(), mFirstNameEdit.getText().toString(), mMiddleNameEdit.getText().toString(), mLastNameEdit.getText().toString(), stBirthDate, new Response.Listener<ArrayList<PersonShort>>() {
                    @Override
                    public void onResponse(ArrayList<PersonShort> response) {
                        mPersonsDialog.toggleDataLoading(false);
                        personIIN = response;
                        // An empty result shows a "no data" message in the dialog rather than
                        // closing it.
                        if (response.size() == 0) {
                            mPersonsDialog.setEmptyData(getString(R.string.no_data_found));
                        } else {
                            //Set custom OnClick action to dialog button
                            mPersonsDialog.setOnCloseListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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

                            //Fill list view
                            mPersonsDialog.setItems((List) new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Picks by position from personIIN; setting the IIN text fires
                                    // afterTextChanged, so the chosen IIN is looked up through
                                    // checkIIN.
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
                    public void onErrorResponse(VolleyError volleyError) {
                        mPersonsDialog.toggleDataLoading(false);
                        mPersonsDialog.dismiss();
                        // A 404 shows a plain error dialog; other errors use
                        // errorDialogCloseListener, which finishes the activity.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 404) {
                            GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404), getActivity());
                        } else {
                            GlobalUtils.handleHttpError(getActivity(), volleyError, errorDialogCloseListener);
                        }
                    }
                });
                break;
            case R.id.show_map_button: {
                // Disabled for 2000 ms after launching the map so repeated taps do not open
                // several map screens.
                mShowMapButton.setEnabled(false);
                Intent intent = new Intent(getActivity(), NearbyActivity.class);
                intent.putExtra(ExtrasUtils.EXTRA_MARKER_TYPE, "POPULATIONSERVICECENTERS");
                startActivityForResult(intent, PICK_SERVICE_CENTER_CODE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mShowMapButton.setEnabled(true);
                    }
                }, 2000);
                break;
            }
        }
    }

    private void updateLayout(boolean checked) {
        // Checked shows child 0, unchecked child 1.
        mViewSwitcherType.setDisplayedChild(checked ? 0 : 1);
    }

    // check fields is empty
    private void validateForm() {
        // The next button is enabled only while the unknown-IIN box is checked and last name,
        // first name and birth date are filled; the find button needs the box unchecked and a
        // trimmed IIN of exactly 12 characters.
        mNextButton.setEnabled(
                (mUnknownIIN.isChecked()
                        && !mSelectCHSButton.equals("")
                        && !mLastNameEdit.getText().toString().trim().equals("")
                        && !mFirstNameEdit.getText().toString().trim().equals("")
                        && !mDatePicker.getText().toString().trim().equals(""))
        );

        mFindButton.setEnabled(!mUnknownIIN.isChecked() && mIinEditText.getText().toString().trim().length() == 12 && !mSelectCHSButton.equals(""));
    }

    /**
     * Both checks always run, so both warnings can appear at once; the center warning is hidden
     * elsewhere only when a center came from the arguments.
     */
    private boolean isFormValid() {
        boolean isValid = true;

        if (mSelectCHSButton.getText().toString().isEmpty()) {
            mChsWarningTextView.setVisibility(View.VISIBLE);
            isValid = false;
        }

        if (mIinEditText.getText().toString().isEmpty()) {
            mIinWarningTextView.setVisibility(View.VISIBLE);
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onStateChange() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateLayout(isChecked);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Rebuilds the date unpadded, then parses and reformats it padded: picker values 1990, 2,
        // 5 give "5-3-1990" and then "05-03-1990". The dialog's close listener later overwrites
        // the field with the unpadded form.
        String selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(selectedDate));
            mDatePicker.setText(sdf.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results or a missing place leave the picker and code unchanged.
        if (requestCode == PICK_SERVICE_CENTER_CODE && resultCode == Activity.RESULT_OK) {
            Place place = (Place) data.getSerializableExtra(ExtrasUtils.EXTRA_SELECTED_PLACE_TYPE);
            if (place != null) {
                mSelectCHSButton.setText(place.getDisplayName());
                mServiceCenterCode = place.getCode();
            }
        }
    }

    public void hideKeyboard(View view) {
        // Uses the given view's window token, so it works for whichever view currently holds the
        // keyboard.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void hideIINKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the IIN field's token, called from checkIIN once enough characters are typed.
        inputManager.hideSoftInputFromWindow(mIinEditText.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        ((BaseServiceActivity) getActivity()).showHeader(true);
        // Restarts from the top level a load that onStop cancelled, with a fresh progress dialog
        // kept in mCentersDialog.
        if (mReloadCenters) {
            mReloadCenters = false;
            mCentersDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
            DictionaryData.getServiceCentersType(getActivity(), false, null, getServicePrefix(), arrayListListener(mCentersDialog), errorListener(mCentersDialog));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing before adding keeps each field from holding this watcher twice, which would run
        // afterTextChanged twice per edit after every resume.
        mIinEditText.removeTextChangedListener(this);
        mIinEditText.addTextChangedListener(this);
        mDatePicker.removeTextChangedListener(this);
        mDatePicker.addTextChangedListener(this);
        mLastNameEdit.removeTextChangedListener(this);
        mLastNameEdit.addTextChangedListener(this);
        mFirstNameEdit.removeTextChangedListener(this);
        mFirstNameEdit.addTextChangedListener(this);
        mMiddleNameEdit.removeTextChangedListener(this);
        mMiddleNameEdit.addTextChangedListener(this);
    }

    @Override
    public String getServicePrefix() {
        // Serves as the tag for dictionary and person requests, which both onStop and the error
        // listener cancel by.
        return ServicePrefixEnum.SR_06.get();
    }
}
