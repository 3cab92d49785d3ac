/*
 * Collects a request form and turns it into the JSON payload sent for signing under the P1_10
 * service prefix. onCreateView wires each MGOVPicker to a CustomDialog, loads the tax authority
 * and KBK lists through DictionaryData, and fills the month, quarter, year and period-type lists
 * from resources. An item tap stores the choice in a field and sets the picker text, and the
 * shared TextHandler then reruns validateForm, which enables or disables the sign button.
 * getParamsForEDS and getParamsForOTP both lead to getParamsForMSign, which reads the stored
 * fields and turns the period type into start and end timestamps. The order of the period-type
 * label array (month, quarter, year, custom dates) must match the index checks in several methods.
 */
package kz.fentabex.egov.mgov.fragment.s110;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.model.BudgetClassificationsBuilder;
import kz.fentabex.egov.mgov.model.TaxStructure;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to the sign button as its callback in onCreateView, together with the service prefix and
 * the action bar title.
 */
public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {
    //warnings
    private TextView warning_tax;
    /**
     * All three warnings are made visible only by getParamsForMSign. Each is hidden again when a
     * final tax authority, a period type or a KBK item is picked.
     */
    private TextView warning_period;
    private TextView warning_kbk;
    //pickers
    private MGOVPicker mTaxAuthoritiesPicker;
    private MGOVPicker mPeriodTypePicker;
    private MGOVPicker mMonthPicker;
    private MGOVPicker mQuarterPicker;
    private MGOVPicker mYearPicker;
    /**
     * Start date field of the custom period; mPeriodDatePicker below holds the end date. Both show
     * day-month-year with a one-based month.
     */
    private MGOVPicker mPeriodCDatePicker;
    private MGOVPicker mPeriodDatePicker;
    private MGOVPicker mKbkPicker;
    //dialogs
    private CustomDialog mTaxAuthoritiesCustomDialog;
    private CustomDialog mPeriodTypeCustomDialog;
    private CustomDialog mMonthCustomDialog;
    private CustomDialog mQuarterCustomDialog;
    private CustomDialog mYearCustomDialog;
    private CustomDialog mKbkCustomDialog;

    /**
     * Enabled or disabled only by validateForm.
     */
    private ButtonSignService mSignButton;
    //selected values
    private TaxStructure mTaxStructure;
    /**
     * mTaxStructure is the tax authority tapped last in its dialog; its code goes out as "kno" and
     * its id as "rnn". This KBK choice supplies the only entry of the "kkb" array.
     */
    private BudgetClassificationsBuilder mBudgetClassificationSelected;
    //labels
    private TextView mMonthLabel;
    private TextView mQuarterLabel;
    private TextView mYearLabel;
    private TextView mPeriodCDateLabel;
    private TextView mPeriodDateLabel;
    private TextView mKbkLabel;
    //checkbox
    private CheckBox mUserValidationCheckbox;
    //selected date values
    private int mStartDay, mStartMonth, mStartYear;
    /**
     * Months here are zero-based, as DatePicker gives them. The date dialogs' close listeners
     * write these fields, and setVisibilityOfLayoutComponents resets them to today.
     */
    private int mEndDay, mEndMonth, mEndYear;
    /**
     * mMonth is a zero-based index into the month labels, mQuarter runs 0 to 3, and mYear is a
     * full year. Each starts at the current date, and getStartDate and getEndDate read them.
     */
    private int mMonth, mQuarter, mYear;

    public RequestFragment() {
    }

    /**
     * Passes the bundle to setArguments unchanged.
     */
    public static RequestFragment newInstance(Bundle savedInstanceState) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(savedInstanceState);
        return  fragment;
    }

    /**
     * Builds the form in a fixed order. Views are looked up before the dialogs and listeners use
     * them. Text watchers are attached before the pickers get their default text, so validateForm
     * already runs on those first values. The network loads start last.
     */
    public View onCreateView(     LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_service_p_1_10_request, container, false);
        //init textviews
        warning_tax = (TextView) root.findViewById(R.id.tax_warning_text_view);
        warning_kbk = (TextView) root.findViewById(R.id.kbk_warning_text_view);
        warning_period = (TextView) root.findViewById(R.id.period_warning_text_view);
        //init checkbox
        mUserValidationCheckbox = (CheckBox) root.findViewById(R.id.user_validation_checkbox);
        //init pickers
        mTaxAuthoritiesPicker = (MGOVPicker) root.findViewById(R.id.tax_authorities_picker);
        mPeriodTypePicker = (MGOVPicker) root.findViewById(R.id.period_type_picker);
        mMonthPicker = (MGOVPicker) root.findViewById(R.id.month_picker);
        mQuarterPicker = (MGOVPicker) root.findViewById(R.id.quarter_picker);
        mYearPicker = (MGOVPicker) root.findViewById(R.id.year_picker);
        mPeriodCDatePicker = (MGOVPicker) root.findViewById(R.id.date_period_c_picker);
        mPeriodDatePicker = (MGOVPicker) root.findViewById(R.id.date_period_picker);
        mKbkPicker = (MGOVPicker) root.findViewById(R.id.kbk_picker);
        //init buttons
        mSignButton = (ButtonSignService) root.findViewById(R.id.next_button);
        mSignButton.setCallback(this, getServicePrefix(), getActionBarTitle());
        //init labels
        mMonthLabel = (TextView) root.findViewById(R.id.month_label);
        mQuarterLabel = (TextView) root.findViewById(R.id.quarter_label);
        mYearLabel = (TextView) root.findViewById(R.id.year_label);
        mPeriodCDateLabel = (TextView) root.findViewById(R.id.date_period_c_label);
        mPeriodDateLabel = (TextView) root.findViewById(R.id.date_period_label);
        mKbkLabel = (TextView) root.findViewById(R.id.kbk_label);
        //create datepickers
        final DatePicker startPicker = createDatePicker(0);
        final DatePicker endPicker = createDatePicker(1);
        //init dialogs
        mTaxAuthoritiesCustomDialog = new CustomDialog(getActivity(), 2);
        mPeriodTypeCustomDialog = new CustomDialog(getActivity(), 2);
        mMonthCustomDialog = new CustomDialog(getActivity(), 2);
        mQuarterCustomDialog = new CustomDialog(getActivity(), 2);
        mYearCustomDialog = new CustomDialog(getActivity(), 2);
        mKbkCustomDialog = new CustomDialog(getActivity(), 2);
        // These two dialogs are local. The close listeners reach them through their parameter and
        // reach the pickers through the final variables.
        final CustomDialog startDialog = new CustomDialog(getActivity(), 2, startPicker);
        final CustomDialog endDialog = new CustomDialog(getActivity(), 2, endPicker);
        //bind dialogs to pickers
        mTaxAuthoritiesPicker.bindDialog(mTaxAuthoritiesCustomDialog);
        // A tax authority list that failed to load leaves the dialog empty, so opening it asks for
        // the list again from the top.
        mTaxAuthoritiesCustomDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (mTaxAuthoritiesCustomDialog.getContentView().getChildCount() == 0) {
                    getTaxAuthorityData(0);
                }
            }
        });
        mPeriodTypePicker.bindDialog(mPeriodTypeCustomDialog);
        mMonthPicker.bindDialog(mMonthCustomDialog);
        mQuarterPicker.bindDialog(mQuarterCustomDialog);
        mYearPicker.bindDialog(mYearCustomDialog);
        mPeriodCDatePicker.bindDialog(startDialog);
        mPeriodDatePicker.bindDialog(endDialog);
        mKbkPicker.bindDialog(mKbkCustomDialog);
        //add handlers
        TextHandler handler = new TextHandler();
        mTaxAuthoritiesPicker.addTextChangedListener(handler);
        mPeriodTypePicker.addTextChangedListener(handler);
        mMonthPicker.addTextChangedListener(handler);
        mQuarterPicker.addTextChangedListener(handler);
        mYearPicker.addTextChangedListener(handler);
        mPeriodCDatePicker.addTextChangedListener(handler);
        mPeriodDatePicker.addTextChangedListener(handler);
        mKbkPicker.addTextChangedListener(handler);
        //activate date pickers
        mPeriodCDatePicker.setEnabled(true);
        mPeriodDatePicker.setEnabled(true);
        // set click listeners
        startDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            public void onClick(CustomDialog dialog) {
                // The values are stored before the check because isCustomDateValid compares these
                // fields, not the DatePicker. The end field is passed, so while it is empty any
                // start date is accepted.
                mStartDay = startPicker.getDayOfMonth();
                mStartMonth = startPicker.getMonth();
                mStartYear = startPicker.getYear();
                if (isCustomDateValid(mPeriodDatePicker)) {
                    dialog.dismiss();
                    // DatePicker months are zero-based, so a month value of 2 (March) is shown as
                    // 3.
                    mPeriodCDatePicker.setText(startPicker.getDayOfMonth() + "-" + (startPicker.getMonth() +1) + "-" + startPicker.getYear());
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                }
            }

        });
        endDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            public void onClick(CustomDialog dialog) {
                mEndDay = endPicker.getDayOfMonth();
                mEndMonth = endPicker.getMonth();
                mEndYear = endPicker.getYear();
                // Mirrors the start listener: an empty start field lets any end date through;
                // otherwise the end must be strictly later than the start.
                if (isCustomDateValid(mPeriodCDatePicker)) {
                    dialog.dismiss();
                    mPeriodDatePicker.setText(endPicker.getDayOfMonth() + "-" + (endPicker.getMonth() + 1) + "-" + endPicker.getYear());
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                }
            }
        });
        //bind checkbox visibility
        setKbkComponentsState(mUserValidationCheckbox.isChecked());
        //bind checkbox listener
        mUserValidationCheckbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                setKbkComponentsState(checkBox.isChecked());
                // Loads the KBK list only when the box ends up unchecked. validateForm is called
                // directly because toggling visibility changes no picker text, so TextHandler
                // would not run.
                getBudgetClassificationsAvailable(checkBox.isChecked());
                validateForm();
            }
        });
        //init picker data
        getTaxAuthorityData(0);
        setMonthPicker(R.array.service_generic_keys_months_labels);
        setYearPicker();
        setPeriodTypePicker(R.array.service_p1_10_period_type_label_set);
        setQuarterPicker(R.array.service_generic_keys_quarter_labels);
        // Loaded here only when the box starts unchecked; otherwise the list is fetched the first
        // time the user unchecks it.
        getBudgetClassificationsAvailable(mUserValidationCheckbox.isChecked());
        return root;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P1_10.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        // EDS signing uses the same payload as OTP and MSign.
        return getParamsForOTP();
    }

    @Override
    public JSONObject getParamsForMSign() {
        // Checks only the tax authority, the period type and, when the checkbox is unchecked, the
        // KBK picker. It shows a warning for each empty one and returns null so nothing is sent.
        // The month, quarter, year and date fields are not checked here.
        if (mTaxAuthoritiesPicker.getText().toString().isEmpty()  || mPeriodTypePicker.getText().toString().isEmpty() || (!mUserValidationCheckbox.isChecked() && mKbkPicker.getText().toString().isEmpty())) {
            if (mTaxAuthoritiesPicker.getText().toString().isEmpty()){
                warning_tax.setVisibility(View.VISIBLE);
            }
            if (mPeriodTypePicker.getText().toString().isEmpty()){
                warning_period.setVisibility(View.VISIBLE);
            }
            if (!mUserValidationCheckbox.isChecked() && mKbkPicker.getText().toString().isEmpty()){
                warning_kbk.setVisibility(View.VISIBLE);
            }
            return null;
        } else {
            // Past the check, the payload carries the declarant IIN, the tax authority code, the
            // start and end timestamps as millisecond strings, and the checkbox flag. With the box
            // unchecked it also adds "rnn", the tax authority id as text, and a one-item "kkb"
            // array holding the chosen KBK id.
            String[] period_type_set = getResources().getStringArray(R.array.service_p1_10_period_type_label_set);
            JSONObject json = new JSONObject();
            try {
                json.put("declarantUin", getIIN());
                json.put("kno", mTaxStructure.getCode());
                json.put("startDate", getStartDate(mPeriodTypePicker.getText().toString(), period_type_set, mStartDay, mStartMonth, mStartYear));
                json.put("endDate", getEndDate(mPeriodTypePicker.getText().toString(), period_type_set, mEndDay, mEndMonth, mEndYear));
                json.put("isSelectedAllPayments", mUserValidationCheckbox.isChecked());
                if (!mUserValidationCheckbox.isChecked()) {
                    json.put("rnn", Integer.toString(mTaxStructure.getId()));
                    JSONArray arr = new JSONArray();
                    arr.put(mBudgetClassificationSelected.id);
                    json.put("kkb", arr);
                }
            } catch (JSONException e) {
                // A JSONException is only printed, and the object is returned with whatever keys
                // were put before it.
                e.printStackTrace();
            }
            return json;
        }

    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForMSign();
    }

    @Override
    public String getIIN() {
        // Read from shared preferences on each call.
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * true (checkbox checked) hides the KBK label and picker with GONE, so they take no space;
     * false shows them.
     */
    private void setKbkComponentsState(boolean state) {
        int visibility;
        if (!state) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        mKbkLabel.setVisibility(visibility);
        mKbkPicker.setVisibility(visibility);
    }

    /**
     * id 0 fetches the top level, and any other id fetches that authority's children. Together
     * with the item tap handler this walks down the tree: a tap stores the item and asks for its
     * children, and an empty answer makes the stored item the final choice.
     */
    private void getTaxAuthorityData(final int id) {

        // While the list loads, the close button shows a loader, the old items are cleared and the
        // picker is disabled. The response handler turns the loader off; a failed load closes the
        // dialog and enables the picker again, so that a tap asks for the list once more.
        mTaxAuthoritiesCustomDialog.getCloseButton().toggleLoader(true);
        // Clearing also leaves the dialog empty if this load fails, which the onShow check in
        // onCreateView relies on to retry.
        mTaxAuthoritiesCustomDialog.clearContentView();

        mTaxAuthoritiesPicker.setEnabled(false);
        DictionaryData.getTaxAuthorityList(getActivity(), ServicePrefixEnum.P1_10.get(), id, new Response.Listener<ArrayList<TaxStructure>>() {
            @Override
            public void onResponse(ArrayList<TaxStructure> taxStructures) {
                mTaxAuthoritiesCustomDialog.getCloseButton().toggleLoader(false);
                // A null list is reported as a server fault; HTTP failures go to the error
                // listener instead.
                if (taxStructures == null) {
                    mTaxAuthoritiesCustomDialog.dismiss();
                    mTaxAuthoritiesPicker.setEnabled(true);
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    // No children means the last tapped authority is a leaf. It becomes the picker
                    // text, its warning is hidden, and the top level is loaded again so the next
                    // opening starts from the root.
                    if (taxStructures.size() == 0) {
                        mTaxAuthoritiesPicker.setText(mTaxStructure.toString());
                        mTaxAuthoritiesPicker.setEnabled(true);
                        mTaxAuthoritiesCustomDialog.dismiss();
                        warning_tax.setVisibility(View.GONE);
                        getTaxAuthorityData(0);
                    } else {
                        mTaxAuthoritiesPicker.setEnabled(true);
                        // No dismiss in this branch: the child level is put into the same dialog.
                        mTaxAuthoritiesCustomDialog.setItems((List) new ArrayList<TaxStructure>(taxStructures), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                                TaxStructure item = (TaxStructure) adapter.getAdapter().getItem(position);
                                // The picker text is not set here. It changes only when a leaf is
                                // reached, so validateForm keeps seeing the earlier text while the
                                // user walks down the tree.
                                mTaxStructure = item;
                                getTaxAuthorityData(item.getId());
                            }
                        });
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mTaxAuthoritiesCustomDialog.getCloseButton().toggleLoader(false);
                // As with a null list, the dialog closes and the picker is enabled again so that
                // the next opening retries the load.
                mTaxAuthoritiesCustomDialog.dismiss();
                mTaxAuthoritiesPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        });
    }

    /**
     * Returns at once when all payments are selected, since the KBK field is hidden then.
     * Otherwise each call fetches the whole list again and sets the dialog's items anew.
     */
    private void getBudgetClassificationsAvailable(boolean isSelectedAllPayments) {
        if (isSelectedAllPayments) return;
        mKbkCustomDialog.getCloseButton().toggleLoader(true);
        mKbkPicker.setEnabled(false);
        DictionaryData.getBudgetClassifications(getActivity(), ServicePrefixEnum.P1_10.get(), new Response.Listener<ArrayList<BudgetClassificationsBuilder>>() {
            @Override
            public void onResponse(ArrayList<BudgetClassificationsBuilder> budgetClassificationsBuilders) {
                mKbkCustomDialog.getCloseButton().toggleLoader(false);
                if (budgetClassificationsBuilders == null) {
                    // On a null list the picker stays disabled; checking and then unchecking the
                    // box asks for the list again.
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    mKbkPicker.setEnabled(true);
                    mKbkCustomDialog.setItems((List) new ArrayList<BudgetClassificationsBuilder>(budgetClassificationsBuilders), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // validateForm, run by this text change, checks picker text only, so
                            // it does not depend on the field set on the next line.
                            mKbkPicker.setText(((BudgetClassificationsBuilder) adapterView.getAdapter().getItem(i)).toString());
                            mBudgetClassificationSelected = (BudgetClassificationsBuilder) adapterView.getAdapter().getItem(i);
                            mKbkCustomDialog.dismiss();
                            warning_kbk.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mKbkCustomDialog.getCloseButton().toggleLoader(false);
                // The picker also stays disabled after an HTTP error.
                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        });
    }

    /**
     * setMonthPicker Настройка MonthPicker (по умолчанию текущий месяц)
     */
    private void setMonthPicker(int labelSetId) {
        // labels must hold at least twelve entries in calendar order, because Calendar.MONTH (0
        // for January) indexes the array directly.
        final String[] labels = getResources().getStringArray(labelSetId);
        mMonthPicker.setEnabled(true);
        int value = Calendar.getInstance().get(Calendar.MONTH);
        mMonthPicker.setText(labels[value]);
        mMonth = value;

        mMonthCustomDialog.setItems(labels, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String item = (String) adapterView.getAdapter().getItem(i);
                mMonthPicker.setText(item);
                // The tap position is stored, so the label order must match the zero-based month
                // that getStartDate and getEndDate expect.
                mMonth = i;
                mMonthCustomDialog.dismiss();
            }
        });
    }

    /**
     * setYearPicker Настройка YearPicker (по умолчанию текущий год)
     */
    private void setYearPicker() {
        mYearPicker.setEnabled(true);
        int value = Calendar.getInstance().get(Calendar.YEAR);
        mYearPicker.setText(Integer.toString(value));
        mYear = value;
        mYearCustomDialog.setItems(getYearValueSet(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String item = (String) adapterView.getAdapter().getItem(i);
                mYearPicker.setText(item);
                // Items come from getYearValueSet, so they always parse as integers.
                mYear = Integer.parseInt(item);
                mYearCustomDialog.dismiss();
            }
        });
    }

    /**
     * setQuarterPicker Настройка QuarterPicker (по умолчанию текущий квартал)
     */
    private void setQuarterPicker(int labelSetId) {
        final String[] labels = getResources().getStringArray(labelSetId);
        mQuarterPicker.setEnabled(true);
        // Integer division maps months to quarters: August is 7, and 7 / 3 = 2, the third
        // quarter's label. labels therefore needs at least four entries.
        int value = Calendar.getInstance().get(Calendar.MONTH) / 3;
        mQuarterPicker.setText(labels[value]);
        mQuarter = value;
        mQuarterCustomDialog.setItems(labels, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String item = (String) adapterView.getAdapter().getItem(i);
                mQuarterPicker.setText(item);
                mQuarter = i;
                mQuarterCustomDialog.dismiss();
            }
        });
    }

    /**
     * getYearValueSet Генератор годов для диалога года, начиная с 2010 по текущий
     *
     * @return string array
     */
    private String[] getYearValueSet() {
        // Inclusive range, oldest first: when the current year is five past 2010, the array holds
        // six strings starting at "2010".
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        String[] years = new String[currentYear - 2010 + 1];
        int counter = 0;
        for (int t = 2010; t <= currentYear; t++) {
            years[counter] = Integer.toString(t);
            counter++;
        }
        return years;
    }

    /**
     * setPeriodTypePicker настройка для PeriodTypePicker (с указанием id для массива лейблов)
     *
     * @param labelSetId id массива лейблов
     */
    private void setPeriodTypePicker(int labelSetId) {
        // The first four labels must mean month, quarter, year and custom period, in that order,
        // matching getStartDate, getEndDate and validateForm.
        final String[] labels = getResources().getStringArray(labelSetId);
        mPeriodTypePicker.setEnabled(true);
        mPeriodTypeCustomDialog.setItems(labels, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String item = (String) adapterView.getItemAtPosition(i);
                // Each branch shows only the fields that period needs: index 0 shows month and
                // year, 1 shows quarter and year, 2 shows year only, and 3 shows both dates. Any
                // further label hides them all.
                if (item.equals(labels[0])) {
                    setVisibilityOfLayoutComponents(View.VISIBLE, View.GONE,View.VISIBLE, View.GONE, View.GONE);
                } else if(item.equals(labels[1])) {
                    setVisibilityOfLayoutComponents(View.GONE, View.VISIBLE,View.VISIBLE, View.GONE, View.GONE);
                } else if (item.equals(labels[2])) {
                    setVisibilityOfLayoutComponents(View.GONE, View.GONE,View.VISIBLE, View.GONE, View.GONE);
                } else if (item.equals(labels[3])) {
                    setVisibilityOfLayoutComponents(View.GONE, View.GONE,View.GONE, View.VISIBLE, View.VISIBLE);
                } else {
                    setVisibilityOfLayoutComponents(View.GONE, View.GONE,View.GONE, View.GONE, View.GONE);
                }
                // The text is set after the visibility change, so the last validateForm run sees
                // the new period type. A date reset in setVisibilityOfLayoutComponents triggers an
                // earlier run that still sees the old type.
                mPeriodTypePicker.setText(item);
                mPeriodTypeCustomDialog.dismiss();
                warning_period.setVisibility(View.GONE);
            }
        });
    }

    /**
     * setVisibilityOfLayoutComponents установка видимостей по определению значения picker'а
     *
     * @param monthVisibility month visibility
     * @param quarterVisibility quarter visibility
     * @param yearVisibility year visibility
     * @param startDateVisibility start date visibilty
     * @param endDateVisibility end date visibilty
     */
    private void setVisibilityOfLayoutComponents(int monthVisibility, int quarterVisibility, int yearVisibility, int startDateVisibility, int endDateVisibility) {
        mMonthPicker.setVisibility(monthVisibility);
        mQuarterPicker.setVisibility(quarterVisibility);
        mYearPicker.setVisibility(yearVisibility);
        mPeriodCDatePicker.setVisibility(startDateVisibility);
        mPeriodDatePicker.setVisibility(endDateVisibility);
        // Showing either date field resets both texts and all six stored date parts to today,
        // dropping any earlier custom choice.
        if ((endDateVisibility == View.VISIBLE) || (startDateVisibility == View.VISIBLE)) {
            mPeriodCDatePicker.setText(Calendar.getInstance().get(Calendar.DATE) + "-" + (Calendar.getInstance().get(Calendar.MONTH) +1) + "-" + Calendar.getInstance().get(Calendar.YEAR));
            mPeriodDatePicker.setText(mPeriodCDatePicker.getText());
            // The text above uses a one-based month, while mStartMonth and mEndMonth keep the
            // zero-based value.
            mStartDay = Calendar.getInstance().get(Calendar.DATE);
            mStartMonth = Calendar.getInstance().get(Calendar.MONTH);
            mStartYear = Calendar.getInstance().get(Calendar.YEAR);
            mEndDay = Calendar.getInstance().get(Calendar.DATE);
            mEndMonth = Calendar.getInstance().get(Calendar.MONTH);
            mEndYear = Calendar.getInstance().get(Calendar.YEAR);
        }
        mMonthLabel.setVisibility(monthVisibility);
        mQuarterLabel.setVisibility(quarterVisibility);
        mYearLabel.setVisibility(yearVisibility);
        mPeriodCDateLabel.setVisibility(startDateVisibility);
        mPeriodDateLabel.setVisibility(endDateVisibility);
    }

    /**
     * getStartDate получение стартовой даты периода для документа
     *
     * @param currentPeriodType currentPeriodType
     * @param labels            labels for comparison
     * @param day               day
     * @param month             month
     * @param year              year
     * @return timestamp in milliseconds
     */
    private String getStartDate(String currentPeriodType, String[] labels, int day, int month, int year) {
        // Calendar.getInstance holds the current moment, and set(year, month, day) changes only
        // the date, so the timestamp keeps the current time of day. A period type matching no
        // label returns the current moment.
        Calendar date = Calendar.getInstance();
        if (currentPeriodType.equals(labels[0])) {
            date.set(mYear, mMonth, 1);
        } else if (currentPeriodType.equals(labels[1])) {
            // mQuarter picks the first month of its quarter: quarter 2 gives month 6, so July 1 of
            // mYear.
            int[] months = {0, 3, 6, 9};
            date.set(mYear, months[mQuarter], 1);
        } else if (currentPeriodType.equals(labels[2])) {
            date.set(mYear, 0, 1);
        } else if (currentPeriodType.equals(labels[3])) {
            // Only the custom period uses the arguments; the other branches read mYear, mMonth and
            // mQuarter.
            date.set(year, month, day);
        }
        return Long.toString(date.getTime().getTime());
    }

    /**
     * getEndDate получение конечной даты периода для документа
     *
     * @param currentPeriodType currentPeriodType
     * @param labels            labels for comparison
     * @param day               day
     * @param month             month
     * @param year              year
     * @return timestamp in milliseconds
     */
    private String getEndDate(String currentPeriodType, String[] labels, int day, int month, int year) {

        Calendar date = Calendar.getInstance();
        if (currentPeriodType.equals(labels[0])) {
            // The month is set with day 1, then the day moves to getActualMaximum, which accounts
            // for leap years: mMonth 1 in a leap year ends on February 29.
            date.set(mYear, mMonth, 1);
            date.set(Calendar.DATE, date.getActualMaximum(Calendar.DATE));
        } else if (currentPeriodType.equals(labels[1])) {
            // These are the last months of the quarters: mQuarter 0 gives 2 (March), whose last
            // day is 31.
            int[] months = {2, 5, 8, 11};
            date.set(mYear, months[mQuarter], 1);
            date.set(Calendar.DATE, date.getActualMaximum(Calendar.DATE));
        } else if (currentPeriodType.equals(labels[2])) {
            // Month 11 is December.
            date.set(mYear, 11, 31);
        } else if (currentPeriodType.equals(labels[3])) {
            date.set(year, month, day);
        }
        return Long.toString(date.getTime().getTime());
    }

    /**
     * isCustomDateValid проверка правильности интервала
     *
     * @param picker picker
     * @return true, если picker пуст или начальная дата раньше конечной
     */
    private boolean isCustomDateValid(MGOVPicker picker) {
        // An empty opposite field passes. Otherwise the start must be strictly earlier than the
        // end, so a start and end on the same day are rejected. The comparison reads the stored
        // fields, so callers update those first.
        return (picker.getText().toString().isEmpty()) ||
                (DateUtils.convertDateToMiliseconds(mStartDay, mStartMonth, mStartYear) < DateUtils.convertDateToMiliseconds(mEndDay, mEndMonth, mEndYear));
    }

    /**
     * createDatePicker создание datepicker'а
     *
     * @param id id view
     * @return datepicker с текущей датой
     */
    private DatePicker createDatePicker(int id) {
        Calendar calendar = Calendar.getInstance();
        DatePicker picker = new DatePicker(getActivity());
        picker.setId(id);
        // The month argument is zero-based, like Calendar.MONTH.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.setCalendarViewShown(false);
        // No child view of the picker can take focus, so its inner text fields do not take
        // keyboard input.
        picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /**
     * validateForm form validation for button
     */
    private void validateForm() {
        // Period type and tax authority gate everything. The KBK picker counts only while the
        // checkbox is unchecked.
        if (isFieldInvalid(mPeriodTypePicker) || isFieldInvalid(mTaxAuthoritiesPicker)) {
            mSignButton.setEnabled(false);
        } else {
            String[] period_type_set = getResources().getStringArray(R.array.service_p1_10_period_type_label_set);
            boolean isValid = true;
            if (!mUserValidationCheckbox.isChecked()) {
                isValid = !isFieldInvalid(mKbkPicker);
            }
            // The branches use the same label indices as setPeriodTypePicker, so only the fields
            // shown for the chosen type are checked; an unknown type disables the button.
            if (mPeriodTypePicker.getText().toString().equals(period_type_set[0])) {
                mSignButton.setEnabled(!isFieldInvalid(mMonthPicker) && !isFieldInvalid(mYearPicker) && isValid);
            } else if (mPeriodTypePicker.getText().toString().equals(period_type_set[1])) {
                mSignButton.setEnabled(!isFieldInvalid(mQuarterPicker) && !isFieldInvalid(mYearPicker) && isValid);
            } else if (mPeriodTypePicker.getText().toString().equals(period_type_set[2])) {
                mSignButton.setEnabled(!isFieldInvalid(mYearPicker) && isValid);
            } else if (mPeriodTypePicker.getText().toString().equals(period_type_set[3])) {
                mSignButton.setEnabled(!isFieldInvalid(mPeriodCDatePicker) && !isFieldInvalid(mPeriodDatePicker) && isValid);
            } else {
                mSignButton.setEnabled(false);
            }
        }
    }

    /**
     * isFieldInvalid проверка пустоты пикера
     */
    private boolean isFieldInvalid(MGOVPicker picker) {
        if (picker == null || picker.getText().toString() == null || (picker.getText().toString().isEmpty())) {
            return true;
        }
        return false;
    }

    /**
     * TextHandler revalidates the form after any picker text change
     */
    private class TextHandler implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /* pass */
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            /* pass */
        }

        /**
         * One instance serves all eight pickers, so any text change, including setText from code,
         * reruns the whole check.
         */
        public void afterTextChanged(Editable s) {
            validateForm();
        }
    }

}
