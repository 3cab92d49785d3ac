/*
 * Builds an SR_06 reservation form with three pickers: a service type, an arrival date, and a
 * 30-minute arrival slot for the service center code given in the arguments. Two asynchronous
 * DictionaryData requests fill the services and dates dialogs and enable their pickers. Picking a
 * date rebuilds the slot list for that day. The reservation button checks all three fields and
 * merges the chosen date with the slot's hour and minute into start and end milliseconds. On
 * success it replaces the container with a ResultFragment on the back stack. onStop cancels the
 * queued requests tagged with the SR_06 prefix.
 */
package kz.fentabex.egov.mgov.fragment.sr06;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.IntervalTime;
import kz.fentabex.egov.mgov.model.Reservations;
import kz.fentabex.egov.mgov.model.ServiceCentersCode;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class RequestFragment extends BaseFragment implements TextWatcher, View.OnClickListener, StateChangeListener {

    private MGOVPicker mSelectServicesButton;
    private MGOVPicker mArrivalDateButton;
    private MGOVPicker mArrivalTimePicker;
    private ButtonWithLoader mReservationButton;
    private TextView mServicesWarningTextView;
    private TextView mArrivalDateWarningTextView;
    private TextView mArrivalTimeWarningTextView;

    /**
     * mIIN and mServiceCenterCode are read once in onCreate, which needs non-null arguments as
     * newInstance provides.
     */
    private String mIIN;
    private String mServiceCenterCode;
    /**
     * The id of the chosen service type, sent with the reservation. It stays null until a service
     * is picked.
     */
    private String mServicesType;
    private CustomDialog mSelectServicesDialog;
    private CustomDialog mArrivalTimeDialog;

    private CustomDialog mArrivalDateDialog;
    /**
     * The date labels, in the same order as the received start dates. datesArray is a snapshot of
     * this list taken after each add.
     */
    private ArrayList<String> dates = new ArrayList<>();
    private String[] datesArray;
    /**
     * Epoch milliseconds of the chosen date, 0 until a date is picked. Both buildArrivalTime and
     * the reservation read it.
     */
    private long longStartDate;
    private Long mstartDate;
    /**
     * Cleared whenever a new date is picked, so that a slot chosen for the previous date is not
     * kept.
     */
    private IntervalTime mSelectedArrivalTime = null;

    public RequestFragment() {
    }

    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIIN = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        mServiceCenterCode = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSelectServicesDialog = new CustomDialog(getActivity(), 2);

        mArrivalDateDialog = new CustomDialog(getActivity(), 2);
        mArrivalTimeDialog = new CustomDialog(getActivity(), 2);

        View view = inflater.inflate(R.layout.fragment_service_sr_06_request, container, false);
        mSelectServicesButton = (MGOVPicker) view.findViewById(R.id.services_button);
        mSelectServicesButton.bindDialog(mSelectServicesDialog);
        mArrivalDateButton = (MGOVPicker) view.findViewById(R.id.choose_arrival_date);
        mArrivalDateButton.bindDialog(mArrivalDateDialog);
        mArrivalTimePicker = (MGOVPicker) view.findViewById(R.id.choose_arrival_time);
        mArrivalTimePicker.bindDialog(mArrivalTimeDialog);
        mSelectServicesButton.addTextChangedListener(this);
        mServicesWarningTextView = (TextView) view.findViewById(R.id.services_warning_text_view);
        mArrivalDateWarningTextView = (TextView) view.findViewById(R.id.arrival_date_warning_text_view);
        mArrivalTimeWarningTextView = (TextView) view.findViewById(R.id.arrival_time_warning_text_view);


        dates = new ArrayList<>();

        DictionaryData.getAvailableDates(getActivity(), ServicePrefixEnum.SR_06.get(), mServiceCenterCode, new Response.Listener<ArrayList<Long>>() {
            @Override
            public void onResponse(final ArrayList<Long> startDates) {

                // An empty list is left as is and no date is read from it. The
                // first date is dropped when its hour is over 19 and its minute over 30 (20:45 is
                // dropped, 20:15 is kept). It is also dropped when today's day of month is past
                // its day in the same month. && binds tighter than ||.
                Calendar ScheduleCalendar = GregorianCalendar.getInstance();
                if (!startDates.isEmpty()) ScheduleCalendar.setTime(new Date(startDates.get(0)));
                if (!startDates.isEmpty() && (ScheduleCalendar.get(Calendar.HOUR_OF_DAY) > 19 && ScheduleCalendar.get(Calendar.MINUTE) > 30 ||
                        GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH) > ScheduleCalendar.get(Calendar.DAY_OF_MONTH) &&
                                GregorianCalendar.getInstance().get(Calendar.MONTH) == ScheduleCalendar.get(Calendar.MONTH))) {
                    startDates.remove(0);
                }
                // setItems is called again after every date with the grown array, so the last call
                // lists all dates. The click listener reads startDates after the optional removal,
                // so a row position matches the same index in startDates. With an empty list the
                // dialog gets no items, but the date picker is still enabled below.
                for (int i = 0; i < startDates.size(); i++) {

                    mstartDate = startDates.get(i);
                    Date dateStart = new Date(mstartDate);
                    // The formatter has no explicit locale, so month names follow the device
                    // default. The year-abbreviation string is appended after the year.
                    SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy");
                    String dateWithYear = df.format(dateStart) + " " + getString(R.string.year_abbreviation);
                    dates.add(dateWithYear);
                    datesArray = dates.toArray(new String[dates.size()]);

                    mArrivalDateDialog.setItems(datesArray, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mSelectedArrivalTime = null;
                            mArrivalTimePicker.setText("");

                            longStartDate = startDates.get(position);

                            mArrivalDateButton.setText(datesArray[position]);
                            mArrivalDateWarningTextView.setVisibility(View.GONE);
                            buildArrivalTime();
                            mArrivalTimePicker.setEnabled(true);
                            mArrivalDateDialog.dismiss();
                        }
                    });
                }
                mArrivalDateButton.setEnabled(true);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });


        DictionaryData.getServiceCentersTypeByCode(getActivity(),
                ServicePrefixEnum.SR_06.get(), mServiceCenterCode,
                new Response.Listener<ArrayList<ServiceCentersCode>>() {
            @Override
            public void onResponse(ArrayList<ServiceCentersCode> serviceCenters) {
                // The list is cast to a raw List to fit setItems. On a click the row object is
                // read back as a ServiceCentersCode, and its toString() becomes the button text.
                mSelectServicesDialog.setItems((List) new ArrayList<>(serviceCenters),
                        new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ServiceCentersCode selectedServices = (ServiceCentersCode) parent.getItemAtPosition(position);
                        mSelectServicesButton.setText(selectedServices.toString());
                        mServicesWarningTextView.setVisibility(View.GONE);
                        mServicesType = selectedServices.getId();

                        mSelectServicesDialog.dismiss();

                        // Choosing a service also enables the date picker, independently of the
                        // dates response having arrived.
                        mArrivalDateButton.setEnabled(true);
                    }
                });
                mSelectServicesButton.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });

        mReservationButton = (ButtonWithLoader) view.findViewById(R.id.reservation_button);
        mReservationButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onStop() {
        super.onStop();
            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.SR_06.get());
            // A cancelled reservation never calls back, so its loader is turned off here.
            mReservationButton.toggleLoader(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public String getActionBarTitle() {
        // The title comes from the arguments rather than the service list.
        return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
    }

    /**
     * The three TextWatcher callbacks do nothing, so the listener on the services picker has no
     * effect.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View view) {
        hideKeyboard(view);

        if (view.getId() == R.id.reservation_button) {
            // The loader is switched on before validation and switched off again when a field is
            // missing.
            mReservationButton.toggleLoader(true);


            if (!isFormValid()) {
                mReservationButton.toggleLoader(false);
                return;
            }

            // The date (and its seconds and milliseconds) comes from longStartDate, and the hour
            // and minute come from the slot. For example, a chosen date at 00:00 with a
            // 14:30–15:00 slot gives that day at 14:30 as the start.
            Calendar c = GregorianCalendar.getInstance();
            c.setTime(new Date(longStartDate));

            Calendar tempDate = GregorianCalendar.getInstance();
            tempDate.setTime(new Date(mSelectedArrivalTime.getStartTime()));

            c.set(Calendar.HOUR_OF_DAY, tempDate.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, tempDate.get(Calendar.MINUTE));

            long reservationStartDate = c.getTimeInMillis();

            // The end reuses the same calendar, so it falls on the chosen day as well. For
            // example, the 19:30–20:00 slot ends at 20:00 that day.
            tempDate.setTime(new Date(mSelectedArrivalTime.getEndTime()));

            c.set(Calendar.HOUR_OF_DAY, tempDate.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, tempDate.get(Calendar.MINUTE));

            long reservationEndDate = c.getTimeInMillis();


            DictionaryData.MakeReservation(getActivity(), ServicePrefixEnum.SR_06.get(), mIIN,
                    mServiceCenterCode, mServicesType, reservationStartDate, reservationEndDate, new Response.Listener<Reservations>() {
                @Override
                public void onResponse(Reservations reservations) {
                    // A null reservation only stops the loader and shows no message.
                    if (reservations != null) {

                        // The result fragment receives the original arguments, the IIN, and the
                        // reservation.
                        ResultFragment fragment = ResultFragment.newInstance(getArguments(), mIIN, reservations);

                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();

                    } else {
                        mReservationButton.toggleLoader(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mReservationButton.toggleLoader(false);
                    GlobalUtils.handleHttpError(getActivity(), error);
                }
            });
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    @Override
    public void onStateChange() {

    }


    /**
     * Slots start at getCurrentTime for the chosen day and month and step 30 minutes while the
     * hour is below 20. From 09:00 this gives 09:00–09:30 through 19:30–20:00, which is 22 slots.
     * Today at 14:10 the list starts at 14:30 and has 11 slots. At 19:45 the start rounds to 20:00
     * and the list is empty. The slot millis carry getCurrentTime's date, but onClick uses only
     * their hour and minute.
     */
    private void buildArrivalTime(){
        Calendar c1;
        ArrayList<IntervalTime> arrivalTimeList = new ArrayList<>();

        Calendar c = GregorianCalendar.getInstance();
        c.setTime(new Date(longStartDate ));

        c1 = RequestFragment.getCurrentTime(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH));
        while(c1.get(Calendar.HOUR_OF_DAY) < 20){

            IntervalTime time = new IntervalTime();
            time.setStartTime(c1.getTime().getTime());
            c1.add(Calendar.MINUTE, 30);
            time.setEndTime(c1.getTime().getTime());

            arrivalTimeList.add(time);
        }

        mArrivalTimeDialog.setItems((List) new ArrayList<>(arrivalTimeList),
                new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                IntervalTime selectedTime = (IntervalTime) parent.getItemAtPosition(position);
                mSelectedArrivalTime = selectedTime;
                mArrivalTimePicker.setText(selectedTime.toString());
                mArrivalTimeWarningTextView.setVisibility(View.GONE);
                mArrivalTimeDialog.dismiss();
            }
        });
    }

    /**
     * Enables the button only when all three pickers hold non-blank text after trimming.
     * isFormValid, by contrast, checks only for empty text.
     */
    private void validateForm() {
        mReservationButton.setEnabled(false);
            if (mArrivalDateButton.getText().toString().trim().length() > 0 &&
                    mArrivalTimePicker.getText().toString().trim().length() > 0 &&
                    mSelectServicesButton.getText().toString().trim().length() > 0) {
                mReservationButton.setEnabled(true);
            }
    }

    /**
     * Every check runs, with no early return, so all missing fields show their warnings at once.
     * Each warning is hidden again when its picker gets a value.
     */
    private boolean isFormValid() {
        boolean ret = true;

            if (mSelectServicesButton.getText().toString().isEmpty()) {
                mServicesWarningTextView.setVisibility(View.VISIBLE);
                ret = false;
            }

            if (mArrivalDateButton.getText().toString().isEmpty()) {
                mArrivalDateWarningTextView.setVisibility(View.VISIBLE);
                ret = false;
            }

            if (mArrivalTimePicker.getText().toString().isEmpty()) {
                mArrivalTimeWarningTextView.setVisibility(View.VISIBLE);
                ret = false;
            }


        return ret;
    }

    /**
     * Start of the first bookable slot. A later day number or another month gives 09:00.
     * Otherwise minutes over 30 round up to the next full hour and anything else becomes :30:
     * 14:10 gives 14:30, and 14:45 gives 15:00. Before 9 it is set to 08:31, so the rounding
     * yields 09:00. Seconds and milliseconds keep the current clock.
     */
    public static Calendar getCurrentTime(int day, int month)  {

        Calendar c = Calendar.getInstance();
        // The month comparison ignores the year. An earlier day in the current month takes the
        // same-day branch, as today does.
        if(day > c.get(Calendar.DAY_OF_MONTH) || month != c.get(Calendar.MONTH)) {
            c.set(Calendar.HOUR_OF_DAY, 9);
            c.set(Calendar.MINUTE, 0);
        }
        else {

            if(c.get(Calendar.HOUR_OF_DAY) < 9 ) {

                c.set(Calendar.HOUR_OF_DAY, 8);
                c.set(Calendar.MINUTE, 31 );

            }

            if(c.get(Calendar.MINUTE) > 30){
                c.add(Calendar.HOUR, 1);
                c.set(Calendar.MINUTE, 0);
            } else c.set(Calendar.MINUTE, 30);
        }
        return c;
    }


}
