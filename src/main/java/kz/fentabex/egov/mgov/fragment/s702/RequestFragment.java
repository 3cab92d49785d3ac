/*
 * Drives a step-by-step appointment form. An IIN is resolved to the attached medical organization,
 * then a date, a medical service, a doctor and a time interval are loaded from the server in turn,
 * and the collected ids are sent as one request whose reply opens ResultFragment. Each picker is
 * enabled only after the previous step succeeds, and picking an earlier item clears and disables
 * the later pickers. The chosen ids live in the four underscore-prefixed String fields, which
 * later calls read. For a child or spouse IIN the relation is checked first through the fragment's
 * own Boolean listener, and every network callback returns early once the fragment has no
 * activity.
 */
package kz.fentabex.egov.mgov.fragment.s702;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.LoadingIcon;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.MedicalData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.DoctorDictionary;
import kz.fentabex.egov.mgov.model.MedicalMODictionary;
import kz.fentabex.egov.mgov.model.MedicalServicesDictionary;
import kz.fentabex.egov.mgov.model.ReceptionIntervalsDictionary;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * The fragment is its own listener for several things. It watches text on the IIN field and the
 * date picker, handles clicks on the three radio buttons, receives date changes from the spinner
 * DatePicker, and receives the Boolean result and error of the child and spouse checks.
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener, DatePicker.OnDateChangedListener, Response.ErrorListener, Response.Listener<Boolean> {
    /**
     * Spinner shown while the attachment lookup runs; it is hidden again by both the success and
     * the error callbacks.
     */
    private LoadingIcon mLoadingIcon;

    /**
     * Exactly which of these three is checked decides, in checkFormFields, whether the IIN is
     * verified as a child, as a spouse, or used directly.
     */
    private RadioButton mChildIinRadioButton;
    private RadioButton mSpouseIinRadioButton;
    private RadioButton mUserIinRadioButton;

    private TextView _medical_textview;

    private TextView _name_textview;
    /**
     * Holds the IIN that every lookup and the final request send. It is filled from the profile
     * and locked in profile mode, and it is typed by hand otherwise.
     */
    private EditText _iin_textview;
    private ButtonWithLoader _sendButton;

    /**
     * Each of these four pickers opens its bound CustomDialog; they are filled in order date,
     * service, doctor, time interval.
     */
    private MGOVPicker mMedicalServicePicker;
    private MGOVPicker mDoctorPicker;
    private MGOVPicker mTimeIntervalPicker;
    private MGOVPicker mDatePicker;

    /**
     * Dialogs whose item lists are replaced with each server response; toggleDataLoading marks
     * them busy while a request is pending.
     */
    private CustomDialog mMedicalServiceDialog;
    private CustomDialog mDoctorDialog;
    private CustomDialog mTimeIntervalDialog;
    private CustomDialog mReceiptDateDialog;
    /**
     * Spinner-style date picker hosted inside mReceiptDateDialog; its values become the date
     * picker text when the dialog closes.
     */
    private DatePicker mReceiptDatePicker;

    /**
     * Warning labels that this fragment only hides once the matching field gets a value. The date
     * warning is the one it shows, when the date fails to parse on send.
     */
    private TextView mDateReceiptWarningTextView;
    private TextView mMedicalServicesWarningTextView;
    private TextView mDoctorWarningTextView;
    private TextView mTimeAppoitmentWarningTextView;
    private TextView mIinWarningTextView;

    /**
     * Id of the chosen time interval, taken from ReceptionIntervalsDictionary.id when an interval
     * is picked.
     */
    private String _visitingId;
    /**
     * Set from the chosen doctor's postId. It is passed both to GetTimeIntevals and to the final
     * request.
     */
    private String _doctorId;
    /**
     * Set by GetDoctors from the chosen medical service's id. It is read later by GetTimeIntevals
     * and by the final request.
     */
    private String _serviceId;
    /**
     * Id of the organization returned by the attachment lookup. Every later lookup and the final
     * request are scoped by it.
     */
    private String _medicalOrganizationId;

    /**
     * Activity saved in onAttach. Error callbacks use it for cancelling queued requests, showing
     * error dialogs and going back.
     */
    private Activity mContext;

    /**
     * Creates the fragment with the given bundle as its arguments; the fragment itself does not
     * read them here.
     */
    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_service_7_02_request, container, false);

        mLoadingIcon = (LoadingIcon) view.findViewById(R.id.loading_icon);
        // Switches the loading icon to its alternate color, whatever that flag selects in
        // LoadingIcon.
        mLoadingIcon.changeLoadingIconColor(true);

        _medical_textview = (TextView) view.findViewById(R.id.medicalAttachment_textView);
        _iin_textview = (EditText) view.findViewById(R.id.iin_textview);
        _name_textview = (TextView) view.findViewById(R.id.name_textView);

        mDateReceiptWarningTextView = (TextView) view.findViewById(R.id.date_receipt_warning_text_view);
        mMedicalServicesWarningTextView = (TextView) view.findViewById(R.id.medical_services_warning_text_view);
        mDoctorWarningTextView = (TextView) view.findViewById(R.id.doctor_warning_text_view);
        mTimeAppoitmentWarningTextView = (TextView) view.findViewById(R.id.time_appoitment_warning_text_view);
        mIinWarningTextView = (TextView) view.findViewById(R.id.iin_warning_text_view);

        //Setup radio buttons
        mChildIinRadioButton = (RadioButton) view.findViewById(R.id.child_radio_button);
        // All three radio buttons share this fragment's onClick, which tells them apart by view
        // id.
        mChildIinRadioButton.setOnClickListener(this);

        mSpouseIinRadioButton = (RadioButton) view.findViewById(R.id.spouse_radio_button);
        mSpouseIinRadioButton.setOnClickListener(this);

        mUserIinRadioButton = (RadioButton) view.findViewById(R.id.yourself_radio_button);
        mUserIinRadioButton.setOnClickListener(this);

        //Setup medical service
        mMedicalServiceDialog = new CustomDialog(getActivity(), 2);
        mMedicalServicePicker = (MGOVPicker) view.findViewById(R.id.medicalServices_textView);
        mMedicalServicePicker.bindDialog(mMedicalServiceDialog);
        // Service, doctor and interval pickers stay disabled until the step before them has
        // produced data.
        mMedicalServicePicker.setEnabled(false);

        //Setup doctor
        mDoctorDialog = new CustomDialog(getActivity(), 2);
        mDoctorPicker = (MGOVPicker) view.findViewById(R.id.doctor_textView);
        mDoctorPicker.bindDialog(mDoctorDialog);
        mDoctorPicker.setEnabled(false);

        //Setup time interval
        mTimeIntervalDialog = new CustomDialog(getActivity(), 2);
        mTimeIntervalPicker = (MGOVPicker) view.findViewById(R.id.timeAppoitment_textView);
        mTimeIntervalPicker.bindDialog(mTimeIntervalDialog);
        mTimeIntervalPicker.setEnabled(false);


        //Setup date of receipt
        mDatePicker = (MGOVPicker) view.findViewById(R.id.dateReceipt_textView);
        // This text listener also fires for the date picker, so afterTextChanged has to tell the
        // IIN field's edits apart from date text changes.
        mDatePicker.addTextChangedListener(this);

        Calendar newCalendar = Calendar.getInstance();
        mReceiptDatePicker = new DatePicker(getActivity());
        mReceiptDatePicker.setId(0);
        // Starts the spinner at today's date and reports every spin to onDateChanged.
        mReceiptDatePicker.init(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), this);
        mReceiptDatePicker.setCalendarViewShown(false);
        mReceiptDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // The dialog is built around the DatePicker view, so opening the date picker shows the
        // spinner instead of an item list.
        mReceiptDateDialog = new CustomDialog(getActivity(), 2, mReceiptDatePicker);
        mDatePicker.bindDialog(mReceiptDateDialog);
        // Runs when the user confirms a date. It writes the date as yyyy-MM-dd and resets the
        // service, doctor and interval choices. It then corrects past dates and fetches the
        // services for the final date.
        mReceiptDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Zero-pads the month and day. For example, month index 2 becomes 03 and day 7
                // becomes 07, giving text such as YYYY-03-07, which is the format the send step
                // parses.
                mDatePicker.setText(new StringBuilder().append(mReceiptDatePicker.getYear()).append("-").append((String.valueOf(mReceiptDatePicker.getMonth() + 1).length() <= 1) ? ("0" + (mReceiptDatePicker.getMonth() + 1)) : (mReceiptDatePicker.getMonth() + 1)).append("-").append((String.valueOf(mReceiptDatePicker.getDayOfMonth()).length() <= 1) ? ("0" + mReceiptDatePicker.getDayOfMonth()) : (mReceiptDatePicker.getDayOfMonth())).toString());
                dialog.dismiss();

                // Any new date makes the earlier service, doctor and interval choices stale, so
                // they are cleared and only the service picker is reopened.
                mMedicalServicePicker.setText("");
                mDoctorPicker.setText("");
                mTimeIntervalPicker.setText("");

                mMedicalServicePicker.setEnabled(true);

                mDoctorPicker.setEnabled(false);
                mTimeIntervalPicker.setEnabled(false);

                mDateReceiptWarningTextView.setVisibility(View.GONE);

                // Must run before SetUpMedicalServices. A past date is replaced here with today,
                // so the services are then fetched for the corrected date.
                VerifyDate(mDatePicker.getText().toString(), mDatePicker);

                SetUpMedicalServices(mDatePicker.getText().toString());
            }
        });

        //Button send
        _sendButton = (ButtonWithLoader) view.findViewById(R.id.send_request);
        _sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendInformationAndGetRequest();
            }
        });

        // A logged-in user has a profile IIN, so they start in profile mode; a guest starts with
        // the manual IIN field.
        CleanFields(!SharedPreferencesUtils.getLoggedAsGuest(getActivity()));

        return view;
    }

    /**
     * Leaves the picker text alone only when it is a yyyy-MM-dd date on or after today. Otherwise,
     * including for empty text, it writes today's date in yyyy-MM-dd. For example, a picked day
     * one earlier than today gives date1 < dateCurrent, so the text is replaced with today.
     */
    private void VerifyDate(String sDate, MGOVPicker datePicker) {
        boolean b_gotToBigger = false;

        if (!sDate.isEmpty()) {
            // The text is split as year, month, day, so index 2 is passed as the day and index 0
            // as the year, matching the day, month, year order used for the current date below.
            String[] arrDate = sDate.split("-");
            final long date1 = DateUtils.convertDateToMiliseconds(Integer.parseInt(arrDate[2]), Integer.parseInt(arrDate[1]), Integer.parseInt(arrDate[0]));
            final long dateCurrent = DateUtils.convertDateToMiliseconds(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR));

            if (date1 >= dateCurrent) {
                b_gotToBigger = true;
            }
        }

        // Today is formatted as dd-MM-yyyy and the parts are reversed, giving yyyy-MM-dd to match
        // the text the close listener writes.
        if (!b_gotToBigger) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            Date today = Calendar.getInstance().getTime();
            String reportDate = formatter.format(today);
            String[] currentDate = reportDate.split("-");
            if (currentDate[0].length() <= 1) {
                currentDate[0] = "0" + currentDate[0];
            }
            if (currentDate[1].length() <= 1) {
                currentDate[1] = "0" + currentDate[1];
            }
            if (currentDate[2].length() <= 1) {
                currentDate[2] = "0" + currentDate[2];
            }
            datePicker.setText(currentDate[2] + "-" + currentDate[1] + "-" + currentDate[0]);
        }
    }

    /**
     * Chooses the first server call for a typed IIN. A child or spouse IIN is checked against the
     * user's own IIN, and the result arrives in this fragment's onResponse or onErrorResponse. Any
     * other case goes straight to the attachment lookup.
     */
    private void checkFormFields() {
        if (mChildIinRadioButton.isChecked()) {
            UserData.checkChild(getActivity(),
                    getServicePrefix(),
                    _iin_textview.getText().toString(),
                    SharedPreferencesUtils.getIin(getActivity()),
                    this,
                    this);
        } else if (mSpouseIinRadioButton.isChecked()) {
            UserData.checkSpouse(getActivity(),
                    getServicePrefix(),
                    _iin_textview.getText().toString(),
                    SharedPreferencesUtils.getIin(getActivity()),
                    this,
                    this);
        } else {
            GetMedicalService();
        }
    }

    /**
     * Gate read by SendInformationAndGetRequest; a false result only stops the send button's
     * loader.
     */
    private boolean isFormValid() {
        boolean isValid = true;

        return isValid;
    }

    /**
     * Sends the collected form as one request. The date text is converted to a timestamp string,
     * and the stored organization, service, doctor and visit ids go along with the IIN. Success
     * replaces this fragment with ResultFragment, while failure cancels queued requests and shows
     * the HTTP error.
     */
    private void SendInformationAndGetRequest() {
        _sendButton.toggleLoader(true);

        if (!isFormValid()) {
            _sendButton.toggleLoader(false);
        } else {
            Date date = null;
            try {
                // The picker text must be yyyy-MM-dd here. Any other text makes parse throw, and
                // the exception is logged, the loader stopped and the date warning shown.
                date = new SimpleDateFormat("yyyy-MM-dd").parse(mDatePicker.getText().toString());
                long mill = date.getTime();
                // The parsed date is at midnight local time, and it is re-rendered with
                // milliseconds and a zone offset for the server.
                String dateForService = DateUtils.getFormattedDate(mill, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                MedicalData.sendRequestInfo(getActivity(),
                        getServicePrefix(),
                        _iin_textview.getText().toString(),
                        dateForService,
                        _medicalOrganizationId,
                        _serviceId,
                        _doctorId,
                        _visitingId,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (getActivity() == null) {
                                    return;
                                }

                                _sendButton.toggleLoader(false);

                                // ResultFragment receives the raw response, today's date as
                                // dd-MM-yyyy and the service prefix. The transaction is added to
                                // the back stack, so going back returns to this form.
                                ResultFragment fragment = ResultFragment.newInstance(response, new SimpleDateFormat("dd-MM-yyyy").format(new Date()), getServicePrefix());
                                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (getActivity() == null) {
                                    return;
                                }
                                // Drops any other queued requests tagged with this service's
                                // prefix, so their replies do not arrive after the error.
                                RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());

                                GlobalUtils.handleHttpError(mContext, error, new CustomDialog.OnCloseClickListener() {
                                            @Override
                                            public void onClick(CustomDialog d) {
                                                _sendButton.toggleLoader(false);
                                                d.dismiss();
                                            }
                                        }
                                );
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
                _sendButton.toggleLoader(false);
                mDateReceiptWarningTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the reception intervals for the organization, the picked date and the stored
     * _serviceId. Its parameter receives the doctor's postId from GetDoctors. Picking an interval
     * stores its id in _visitingId, and an error clears the doctor and interval and leaves the
     * screen once the error dialog closes.
     */
    private void GetTimeIntevals(String serviceId) {
        mTimeIntervalDialog.toggleDataLoading(true);

        MedicalData.getTimeIntervals(getActivity(),
                getServicePrefix(),
                _medicalOrganizationId,
                mDatePicker.getText().toString(),
                _serviceId,
                serviceId,
                new Response.Listener<ReceptionIntervalsDictionary[]>() {
                    @Override
                    public void onResponse(ReceptionIntervalsDictionary[] response) {
                        if (getActivity() == null) {
                            return;
                        }

                        mTimeIntervalDialog.toggleDataLoading(false);

                        // An empty reply, or a first item without a doctor, counts as no
                        // intervals. The dialog then shows the fixed message for an empty reply,
                        // or the first item's own error message otherwise.
                        if (response == null || response.length == 0 || response[0].doctor == null) {
                            mTimeIntervalPicker.setEnabled(false);

                            final CustomDialog dialog = new CustomDialog(getActivity(), 2);
                            dialog.setTitle(getString(R.string.no_medical_service_title));

                            if (response == null || response.length == 0) {
                                dialog.setMessage(getString(R.string.no_time_intervals_message).toString());
                            } else {
                                dialog.setMessage(response[0].getErrorMessage());
                            }

                            dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        } else {
                            // The list is copied into an ArrayList before being handed to the
                            // dialog. Clicking a row takes the item at that position from the
                            // adapter.
                            mTimeIntervalDialog.setItems(new ArrayList<>(Arrays.asList(response)), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    ReceptionIntervalsDictionary item = (ReceptionIntervalsDictionary) parent.getItemAtPosition(position);
                                    mTimeIntervalDialog.dismiss();
                                    mTimeIntervalPicker.setText(item.toString());

                                    // This is the last id the send step needs; the item's toString
                                    // is what the picker displays.
                                    _visitingId = String.valueOf(item.id);
                                    mTimeAppoitmentWarningTextView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());

                        GlobalUtils.handleHttpError(mContext, error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog d) {
                                mDoctorPicker.setText("");
                                mTimeIntervalPicker.setText("");
                                mTimeIntervalPicker.setEnabled(false);
                                mTimeIntervalDialog.toggleDataLoading(false);
                                d.dismiss();
                                // After an error the user is sent back out of the form rather than
                                // left with a half-filled chain.
                                mContext.onBackPressed();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Stores the service id and loads that service's doctors for the organization and picked date.
     * An empty list shows a dialog and keeps the doctor picker disabled. Otherwise, picking a
     * doctor stores its postId and immediately starts the interval lookup.
     */
    private void GetDoctors(String serviceId) {
        mDoctorDialog.toggleDataLoading(true);

        // Set before the request, so GetTimeIntevals and the send step see the service whose
        // doctors are being listed.
        _serviceId = serviceId;

        MedicalData.getDoctors(getActivity(),
                getServicePrefix(),
                _medicalOrganizationId,
                mDatePicker.getText().toString(),
                serviceId,
                new Response.Listener<DoctorDictionary[]>() {
                    @Override
                    public void onResponse(DoctorDictionary[] response) {
                        if (getActivity() == null) {
                            return;
                        }

                        mDoctorDialog.toggleDataLoading(false);

                        // Only zero length is treated specially here; the array itself is used as
                        // returned.
                        if (response.length == 0) {
                            mDoctorPicker.setEnabled(false);

                            final CustomDialog dialog = new CustomDialog(getActivity(), 2);
                            dialog.setTitle(getString(R.string.no_medical_service_title));
                            dialog.setMessage(getString(R.string.no_doctor_service_message).toString());
                            dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            // A fresh doctor list invalidates any earlier interval, so the
                            // interval picker is cleared until a doctor is picked.
                            mTimeIntervalPicker.setText("");
                            mTimeIntervalPicker.setEnabled(false);
                            mDoctorDialog.setItems(new ArrayList<>(Arrays.asList(response)), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    DoctorDictionary item = (DoctorDictionary) parent.getItemAtPosition(position);
                                    mDoctorDialog.dismiss();
                                    mDoctorPicker.setText(item.toString());

                                    _doctorId = String.valueOf(item.postId);

                                    mDoctorWarningTextView.setVisibility(View.GONE);

                                    // The interval picker is enabled before its data arrives; its
                                    // dialog shows the loading state that GetTimeIntevals turns
                                    // on.
                                    mTimeIntervalPicker.setEnabled(true);

                                    GetTimeIntevals(_doctorId);
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());

                        GlobalUtils.handleHttpError(mContext, error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog d) {
                                // Clears the service, doctor and interval so nothing stale
                                // remains, then leaves the screen.
                                mMedicalServicePicker.setText("");
                                mDoctorPicker.setText("");
                                mDoctorPicker.setEnabled(false);
                                mDoctorDialog.toggleDataLoading(false);
                                mTimeIntervalPicker.setText("");
                                mTimeIntervalPicker.setEnabled(false);
                                d.dismiss();

                                mContext.onBackPressed();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Loads the medical services the organization offers on the given yyyy-MM-dd date. When the
     * list is non-empty it resets the doctor and interval pickers and fills the service dialog. A
     * pick then enables the doctor picker and calls GetDoctors with the service's id.
     */
    private void SetUpMedicalServices(String doctorDate) {
        mMedicalServiceDialog.toggleDataLoading(true);

        MedicalData.getMedicalServices(getActivity(),
                getServicePrefix(),
                _medicalOrganizationId,
                doctorDate,
                new Response.Listener<MedicalServicesDictionary[]>() {
                    @Override
                    public void onResponse(MedicalServicesDictionary[] response) {
                        if (getActivity() == null) {
                            return;
                        }

                        mMedicalServiceDialog.toggleDataLoading(false);

                        // With no services, the picker is disabled again even though the date
                        // close listener had just enabled it.
                        if (response.length == 0) {
                            mMedicalServicePicker.setEnabled(false);

                            final CustomDialog dialog = new CustomDialog(getActivity(), 2);
                            dialog.setTitle(getString(R.string.no_medical_service_title));
                            dialog.setMessage(getString(R.string.no_medical_service_message).toString());
                            dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            mDoctorPicker.setText("");
                            mTimeIntervalPicker.setText("");
                            mDoctorPicker.setEnabled(false);
                            mTimeIntervalPicker.setEnabled(false);
                            mMedicalServiceDialog.setItems(new ArrayList<>(Arrays.asList(response)), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    MedicalServicesDictionary item = (MedicalServicesDictionary) parent.getItemAtPosition(position);
                                    mMedicalServiceDialog.dismiss();
                                    mMedicalServicePicker.setText(item.toString());
                                    mMedicalServicesWarningTextView.setVisibility(View.GONE);

                                    mDoctorPicker.setEnabled(true);
                                    GetDoctors(String.valueOf(item.id));
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());

                        GlobalUtils.handleHttpError(mContext, error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog d) {
                                // On error the date is cleared as well, because the whole chain
                                // beneath it depends on the date. The user is then sent back.
                                mDatePicker.setText("");
                                mMedicalServicePicker.setText("");
                                mMedicalServicePicker.setEnabled(false);
                                mMedicalServiceDialog.toggleDataLoading(false);
                                mDoctorPicker.setText("");
                                mTimeIntervalPicker.setText("");
                                mDoctorPicker.setEnabled(false);
                                mTimeIntervalPicker.setEnabled(false);
                                d.dismiss();

                                mContext.onBackPressed();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Resets every picker and switches between two IIN modes. In profile mode the IIN comes from
     * preferences, the field is locked, its watcher is removed and the attachment lookup starts at
     * once. In manual mode the field is emptied, unlocked and watched again, so typing 12
     * characters starts the lookup.
     */
    private void CleanFields(boolean isIinProfile) {
        mDatePicker.setText("");
        mDatePicker.setEnabled(false);
        mMedicalServicePicker.setText("");
        mMedicalServicePicker.setEnabled(false);
        mDoctorPicker.setText("");
        mDoctorPicker.setEnabled(false);
        mTimeIntervalPicker.setText("");
        mTimeIntervalPicker.setEnabled(false);

        if (isIinProfile) {
            _iin_textview.setText(SharedPreferencesUtils.getIin(getActivity()).toString());
            _name_textview.setText(SharedPreferencesUtils.getFirstName(getActivity()) + " " + SharedPreferencesUtils.getLastName(getActivity()));
            _iin_textview.setEnabled(false);
            // Removing the watcher keeps the profile IIN set just above from running the IIN
            // handling in afterTextChanged.
            _iin_textview.removeTextChangedListener(this);
            _name_textview.setVisibility(View.VISIBLE);
            mLoadingIcon.setVisibility(View.VISIBLE);
            _medical_textview.setVisibility(View.GONE);
            GetMedicalService();
        } else {
            _iin_textview.setText("");
            _name_textview.setText("");
            _iin_textview.setEnabled(true);
            // Adding the watcher after clearing the text means the clear itself does not trigger
            // it. The removal in profile mode keeps repeated switches from stacking the same
            // watcher.
            _iin_textview.addTextChangedListener(this);
            _name_textview.setVisibility(View.GONE);
            _medical_textview.setText("");
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P7_02.get();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Calendar currentDate = Calendar.getInstance();
        try {
            currentDate.setTime(formatter.parse(date));

            String reportDate = formatter.format(currentDate.getTime());
            String[] currentDates = reportDate.split("-");

            if (currentDates[0].length() <= 1) {
                currentDates[0] = "0" + currentDates[0];
            }
            if (currentDates[1].length() <= 1) {
                currentDates[1] = "0" + currentDates[1];
            }
            if (currentDates[2].length() <= 1) {
                currentDates[2] = "0" + currentDates[2];
            }

            mDatePicker.setText(currentDates[0] + "-" + currentDates[1] + "-" + currentDates[2]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!_iin_textview.getText().toString().isEmpty()) {
            mIinWarningTextView.setVisibility(View.GONE);
        }

        if (_iin_textview.getText().hashCode() == editable.hashCode()) {

            // Any edit to the IIN invalidates the attachment and everything picked after it, so
            // all four pickers are cleared and disabled.
            mDatePicker.setText("");
            mDatePicker.setEnabled(false);
            mMedicalServicePicker.setText("");
            mMedicalServicePicker.setEnabled(false);
            mDoctorPicker.setText("");
            mDoctorPicker.setEnabled(false);
            mTimeIntervalPicker.setText("");
            mTimeIntervalPicker.setEnabled(false);

            // Text over 12 characters is cut to 12 and the cursor is moved to the end. For
            // example, pasting 14 digits sets 12, and that setText runs this watcher again with
            // length 12, which starts the lookup.
            if (_iin_textview.getText().length() > 12) {
                _iin_textview.setText(_iin_textview.getText().toString().substring(0, 12));
                _iin_textview.setSelection(_iin_textview.getText().length());
            } else if (_iin_textview.getText().length() == 12) {

                // The lookup runs only for a hand-typed IIN; in profile mode the field is disabled
                // and CleanFields has already started the lookup.
                if (_iin_textview.isEnabled()) {
                    _medical_textview.setVisibility(View.GONE);
                    mLoadingIcon.setVisibility(View.VISIBLE);

                    checkFormFields();
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Looks up the medical organization the IIN is attached to. Success shows its text, stores its
     * id and enables the date picker, which opens the rest of the chain. Failure clears the text,
     * keeps the date picker disabled, shows the first child of the notifications switcher and
     * reports the HTTP error.
     */
    private void GetMedicalService() {
        if (mDatePicker != null) {
            // The date stays locked while the attachment is unknown, because every later lookup
            // needs _medicalOrganizationId.
            mDatePicker.setEnabled(false);
        }

        MedicalData.getMedicalMOAttachment(getActivity(),
                getServicePrefix(),
                _iin_textview.getText().toString(),
                new Response.Listener<MedicalMODictionary>() {
                    @Override
                    public void onResponse(MedicalMODictionary response) {
                        if (getActivity() == null) {
                            return;
                        }
                        mLoadingIcon.setVisibility(View.GONE);
                        _medical_textview.setVisibility(View.VISIBLE);
                        _medical_textview.setText(response.toString());
                        _medicalOrganizationId = response.getId();

                        // Only now can a date be chosen. The switcher's second child is shown, and
                        // the error path switches back to the first.
                        mDatePicker.setEnabled(true);
                        ((ViewSwitcher) getView().findViewById(R.id.switcher_notifications)).setDisplayedChild(1);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
                        mLoadingIcon.setVisibility(View.GONE);
                        _medical_textview.setVisibility(View.VISIBLE);
                        _medical_textview.setText("");

                        mDatePicker.setEnabled(false);
                        ((ViewSwitcher) getView().findViewById(R.id.switcher_notifications)).setDisplayedChild(0);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.child_radio_button:
            case R.id.spouse_radio_button:
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                CleanFields(false);
                break;
            case R.id.yourself_radio_button:
                CleanFields(true);
                break;
        }
    }

    @Override
    public void onResponse(Boolean response) {
        if (getActivity() == null) {
            return;
        }

        if (!response) {
            _medical_textview.setVisibility(View.VISIBLE);
            mLoadingIcon.setVisibility(View.GONE);
            GlobalUtils.showErrorDialog(mContext.getString(R.string.service_p7_02_zags_resource_not_found), mContext);
        } else {
            //lets go further
            GetMedicalService();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (getActivity() == null) {
            return;
        }

        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
        _medical_textview.setVisibility(View.VISIBLE);
        mLoadingIcon.setVisibility(View.GONE);
        GlobalUtils.handleHttpError(mContext, error);
    }
}
