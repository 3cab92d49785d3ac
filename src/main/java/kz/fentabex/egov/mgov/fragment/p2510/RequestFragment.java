/*
 * Drives a request form where the user picks a region, a program and a test slot, enters a contact
 * phone and email, and then submits. Regions and programs load into their picker dialogs when the
 * view is built, and the slot list loads each time the slot dialog opens, which needs a region and
 * a program first. Choosing a new region or program clears the chosen slot. Submitting first
 * checks availability for the program; if allowed, it applies with the JSON from getParamsForEDS,
 * fetches the request state and opens a pay-detail screen. Otherwise it shows a result-dependent
 * message or a cancel option. The phone, email and profile that prefill and enrich the payload
 * come from preferences and asynchronous server calls started in onCreate.
 */
package kz.fentabex.egov.mgov.fragment.p2510;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.DefaultServicePayDetailFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.AdgsData;
import kz.fentabex.egov.mgov.logic.CitizenData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.logic.personal_dossie.UserData;
import kz.fentabex.egov.mgov.model.EmailModel;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.RequestNumber;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.p2510.AvailableResponse;
import kz.fentabex.egov.mgov.model.p2510.CancelResponse;
import kz.fentabex.egov.mgov.model.p2510.ProcessingResult;
import kz.fentabex.egov.mgov.model.p2510.Program;
import kz.fentabex.egov.mgov.model.p2510.ProgramResponse;
import kz.fentabex.egov.mgov.model.p2510.RaspisanieData;
import kz.fentabex.egov.mgov.model.p2510.RaspisanieTime;
import kz.fentabex.egov.mgov.model.p2510.RegionResponse;
import kz.fentabex.egov.mgov.model.p2510.ScheduleItem;
import kz.fentabex.egov.mgov.model.p2510.ScheduleResponse;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.Validator;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * The three parameter getters required by the sign-service interfaces all return the same JSON
 * built by getParamsForEDS, so any signing path submits an identical payload.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {
    /**
     * Starts the availability check; hidden when the check refuses the test and shown again only
     * after a successful cancel.
     */
    private ButtonWithLoader mSignButton;
    private EditText mContactNumberTextView;
    private EditText mContactEmailTextView;
    private MGOVPicker mProgramPicker;
    private MGOVPicker mRegionPicker;
    private MGOVPicker mSchedulePicker;
    private CustomDialog mProgramCustomDialog;
    private CustomDialog mRegionCustomDialog;
    private CustomDialog mScheduleCustomDialog;
    private TextView warningNumber;
    private TextView warningEmail;
    /**
     * Filled asynchronously by getUserEmail and used only to prefill an empty email field in
     * onStart.
     */
    private String userEmail;
    /**
     * Read from preferences in onCreate, so it is already set when onStart copies it into an empty
     * phone field.
     */
    private String numberToSend;
    /**
     * Chosen region; together with program it is required before the slot dialog will load
     * anything.
     */
    private ProcessingResult region;
    private Program program;
    /**
     * Chosen slot, reset to null whenever region or program changes so a slot picked for the
     * previous pair is never submitted.
     */
    private ScheduleItem raspisanieData;
    /**
     * Stays null if the profile call fails or returns nothing; the name fields are then left out
     * of the payload.
     */
    private PersonProfile.ProfileInfo profile;
    /**
     * Shown only when the availability result carries code "3", letting the user cancel through
     * declineRequest.
     */
    private ButtonWithLoader mCancelButton;
    private TextView errorStatus;
    /**
     * Shows the test time returned by the availability check in the code "3" case.
     */
    private TextView timeView;


    /**
     * Factory that attaches the given bundle as the fragment's arguments.
     */
    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_p25_10_request, container, false);
        mSignButton = (ButtonWithLoader) view.findViewById(R.id.sendrequest);
        mCancelButton = (ButtonWithLoader) view.findViewById(R.id.decline_request);
        mSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission is silently ignored unless region, program and slot are all chosen
                // and both contact fields are non-empty, which is what getParamsForEDS relies on
                // when it dereferences those fields.
                if (region != null && program != null && raspisanieData != null && !mContactEmailTextView.getText().toString().isEmpty() && !mContactNumberTextView.getText().toString().isEmpty()) {
                    sendRequest();
                }

            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cancel call is keyed by program code, so it needs a selected program.
                if (program != null) {
                    declineRequest();
                }

            }
        });
        mContactNumberTextView = (EditText) view.findViewById(R.id.contact_number_edittext);
        mContactEmailTextView = (EditText) view.findViewById(R.id.email_edittext);
        // Watchers reformat the phone as it is typed and toggle the email warning; see their
        // definitions at the end of the class.
        mContactEmailTextView.addTextChangedListener(emailWatcher);
        mContactNumberTextView.addTextChangedListener(numberWatcher);
        warningNumber = (TextView) view.findViewById(R.id.warning_text_number);
        warningEmail = (TextView) view.findViewById(R.id.warning_email_textview);
        errorStatus = (TextView) view.findViewById(R.id.p25_10_error_textview);
        timeView = (TextView) view.findViewById(R.id.p25_10_time_textview);


        // The dialogs must exist before getRegions and getPrograms run, because those calls
        // immediately toggle the loader on the dialogs' close buttons.
        mRegionCustomDialog = new CustomDialog(getActivity(), 2);
        mRegionPicker = (MGOVPicker) view.findViewById(R.id.pickerRegion);
        mRegionPicker.bindDialog(mRegionCustomDialog);

        mProgramCustomDialog = new CustomDialog(getActivity(), 2);
        mProgramPicker = (MGOVPicker) view.findViewById(R.id.pickerProgram);
        mProgramPicker.bindDialog(mProgramCustomDialog);

        mScheduleCustomDialog = new CustomDialog(getActivity(), 2);
        mSchedulePicker = (MGOVPicker) view.findViewById(R.id.pickerSchedule);
        mSchedulePicker.bindDialog(mScheduleCustomDialog);

        // Loading on every show makes the slot list reflect the region and program selected at
        // that moment rather than a stale earlier list.
        mScheduleCustomDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getSchedule((CustomDialog) dialogInterface);
            }
        });
        // Both requests are sent at once; either may finish first, and each fills only its own
        // dialog.
        getRegions();
        getPrograms();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView and onStart, so the phone is ready to prefill; email
        // and profile arrive later via callbacks.
        numberToSend = SharedPreferencesUtils.getPhoneNumber(getActivity());
        getUserEmail();
        getUserProfile();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only empty fields are filled, so text the user already entered survives a stop and
        // restart; userEmail may still be unset here if its response has not arrived yet.
        if (mContactEmailTextView.getText().toString().equals("")) {
            mContactEmailTextView.setText(userEmail);
        }
        if (mContactNumberTextView.getText().toString().equals("")) {
            mContactNumberTextView.setText(numberToSend);
        }
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public String getServicePrefix() { return ServicePrefixEnum.P25_10.get(); }

    private void getUserEmail() {
           CitizenData.getEmail(getActivity(), new Response.Listener<EmailModel>() {
               @Override
               public void onResponse(EmailModel response) {
                   // Accepts the email only when a contact is present and the response code is
                   // 100; any other outcome leaves userEmail unchanged.
                   if (response != null && response.contact != null && response.responseInfo != null && response.responseInfo.code == 100) {
                       userEmail = response.contact.value;
                   } else {
                       System.out.println("email did not find");
                   }
               }
           },
                new Response.ErrorListener() {
               @Override
               public void onErrorResponse(VolleyError error) {
                   System.out.println(error.getMessage());
               }
           });
    }

    private void getUserProfile() {
        Response.Listener<PersonProfile> resultListener = new Response.Listener<PersonProfile>() {
            @Override
            public void onResponse(PersonProfile response) {
                try {
                    // A response without profile info resets profile to null, so a later payload
                    // omits the name fields.
                    if (response != null && response.profileInfo != null) {
                        profile = response.profileInfo;
                    } else {
                        profile = null;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Profile errors are ignored, so profile keeps whatever value it had before the call.
        Response.ErrorListener  redirectListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        UserData.GetUserProfile(getContext(), resultListener, redirectListener);
    }

    @Override
    public JSONObject getParamsForEDS() {

        JSONObject request = new JSONObject();
        JSONObject personinfo = new JSONObject();
        JSONObject testirinfo = new JSONObject();
        JSONObject regionobj = new JSONObject();
        JSONObject programmobj = new JSONObject();
        try {
            if (profile != null) {
                personinfo.put("surname",profile.lastname);
                personinfo.put("name",profile.firstname);
                personinfo.put("patronymic",profile.patronymic);
            }
            // The phone is sent without the formatting characters that numberWatcher inserts.
            personinfo.put("telephone",clearPhone(mContactNumberTextView.getText().toString()));
            personinfo.put("email",mContactEmailTextView.getText().toString());

            regionobj.put("code",region.getKodeRegion());
            regionobj.put("descriptionRu",region.getNameRegionRu());
            regionobj.put("descriptionKz",region.getNameRegionKz());

            programmobj.put("code",program.getKodeProgramm());
            programmobj.put("descriptionRu",program.getNameProgrammRu());
            programmobj.put("descriptionKz",program.getNameProgrammKz());

            testirinfo.put("region",regionobj);
            testirinfo.put("kodProgramm",programmobj);

            // dateTest is the long date copied from the schedule response into the ScheduleItem in
            // getSchedule.
            testirinfo.put("dateTest",raspisanieData.getTestDate());
            testirinfo.put("timeTest",raspisanieData.getTestTime());

            request.put("declarantUin",getIIN());
            request.put("personInfo",personinfo);
            request.put("testirInfo",testirinfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public boolean isFormValid() {

        return !mContactEmailTextView.getText().toString().isEmpty() &&
                !mContactNumberTextView.getText().toString().isEmpty() &&
                region!=null && program!=null;
    }

    private void getRegions() {
        // Shows a loader on the region dialog's close button until the response or error arrives.
        mRegionCustomDialog.getCloseButton().toggleLoader(true);
        Response.Listener<RegionResponse> successListener = new Response.Listener<RegionResponse>() {
            @Override
            public void onResponse(RegionResponse response) {
                mRegionCustomDialog.getCloseButton().toggleLoader(false);
                // The loader is turned off before this check, so it stops even if the fragment has
                // already been detached; only the UI work is skipped.
                if (getActivity() == null) return;

                if (response == null) {
                    // A null response drops every pending request tagged with this service prefix
                    // and reports a server fault.
                    RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                } else {
                    mRegionCustomDialog.setItems(new ArrayList(response.getRegions()), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Selecting a region stores it, shows its Russian name, clears the
                            // slot selection and closes the dialog.
                            region = (ProcessingResult) parent.getItemAtPosition(position);
                            mRegionPicker.setText(region.getNameRegionRu());
                            raspisanieData = null;
                            mSchedulePicker.setText("");
                            mRegionCustomDialog.dismiss();
                        }
                    });
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;

                // Same cleanup as a null response: pending tagged requests are cancelled before
                // the HTTP error is shown.
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                mRegionCustomDialog.getCloseButton().toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        };

        AdgsData.getRegions(getActivity(), getServicePrefix(), successListener, errorListener);
    }

    private void getPrograms() {
        // Mirrors getRegions for the program list, with its own dialog and loader.
        mProgramCustomDialog.getCloseButton().toggleLoader(true);
        Response.Listener<ProgramResponse> successListener = new Response.Listener<ProgramResponse>() {
            @Override
            public void onResponse(ProgramResponse response) {
                mProgramCustomDialog.getCloseButton().toggleLoader(false);
                if (getActivity() == null) return;

                if (response == null) {
                    RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                } else {
                    mProgramCustomDialog.setItems(new ArrayList(response.getPrograms()), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            program = (Program) parent.getItemAtPosition(position);
                            mProgramPicker.setText(program.getNameProgrammRu());
                            // As with regions, a new program invalidates any previously chosen
                            // slot.
                            raspisanieData = null;
                            mSchedulePicker.setText("");
                            mProgramCustomDialog.dismiss();
                        }
                    });
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;

                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                mProgramCustomDialog.getCloseButton().toggleLoader(false);

                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        };

        AdgsData.getPrograms(getActivity(), getServicePrefix(), successListener, errorListener);
    }

    private void getSchedule(final CustomDialog scheduleDialog) {
        // Opening the slot dialog before both region and program are chosen just closes it again.
        if (region == null || program == null) {
            scheduleDialog.dismiss();
            return;
        }
        // Clears the previous list and shows a loading state so old slots are not selectable while
        // the new ones load.
        scheduleDialog.clearContentView();
        scheduleDialog.toggleDataLoading(true);

        Response.Listener<ScheduleResponse> successListener = new Response.Listener<ScheduleResponse>() {
            @Override
            public void onResponse(ScheduleResponse response) {
                scheduleDialog.toggleDataLoading(false);

                // A null response closes the slot dialog and opens a separate error dialog.
                if (response == null) {
                    scheduleDialog.toggleDataLoading(false);
                    scheduleDialog.dismiss();
                    CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                    customDialog.setTitle(R.string.dialog_title_error);
                    customDialog.setMessage(R.string.data_not_found);
                    customDialog.show();
                } else {
                    RaspisanieData raspisanieData;
                    RaspisanieTime raspisanieTime;

                    final List<ScheduleItem> list = new ArrayList<>();

                    // one selectable item per (date, time) pair
                    for (int i = 0; i < response.getRaspisanie().getDateRaspises().size(); i++) {
                        raspisanieData = response.getRaspisanie().getDateRaspises().get(i);
                        long date = raspisanieData.getDateTest();
                        // For example, two dates with three and one times yield four items, each
                        // carrying its parent date, the time and the place value.
                        for (int j = 0; j < raspisanieData.getTimes().size(); j++) {
                            raspisanieTime = raspisanieData.getTimes().get(j);
                            ScheduleItem scheduleItem = new ScheduleItem();
                            scheduleItem.setTestDate(date);
                            scheduleItem.setTestTime(raspisanieTime.getTimeTest());
                            scheduleItem.setPlace(raspisanieTime.getMesta());
                            list.add(scheduleItem);
                        }
                    }


                    // The click handler reads from the local list by position rather than from the
                    // adapter.
                    scheduleDialog.setItems(new ArrayList(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The local variable raspisanieData shadows the field, so the field is
                            // reached through RequestFragment.this.
                            RequestFragment.this.raspisanieData = list.get(position);
                            mSchedulePicker.setText(RequestFragment.this.raspisanieData.toString());
                            scheduleDialog.toggleDataLoading(false);
                            scheduleDialog.dismiss();
                        }
                    },true);

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error the dialog is closed so the user can reopen it and trigger a fresh
                // load.
                scheduleDialog.toggleDataLoading(false);
                scheduleDialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        };

        AdgsData.getSchedule(getActivity(), getServicePrefix(), region.getKodeRegion(), program.getKodeProgramm(), "", successListener, errorListener);
    }


    /**
     * Strips brackets, dashes and spaces; for example "8 (700) 000-00-00" becomes "87000000000".
     */
    private String clearPhone(String phone) {
        return phone.replace("(", "")
                .replace(")", "")
                .replace("-", "")
                .replace(" ", "");
    }


    /**
     * Runs a chain of calls: availability check for the program, then on approval the application,
     * then the state lookup, then navigation; each step has its own HTTP error handler.
     */
    private void sendRequest() {

        Response.Listener<AvailableResponse> successListener = new Response.Listener<AvailableResponse>() {
            @Override
            public void onResponse(AvailableResponse response) {
                // Cancel button, status text and time are hidden first, so only the branch below
                // decides what is shown.
                mCancelButton.setVisibility(View.GONE);
                errorStatus.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                if (response == null) {
                    CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                    customDialog.setTitle(R.string.dialog_title_error);
                    customDialog.setMessage(R.string.data_not_found);
                    customDialog.show();
                } else {
                    // When the test is allowed, the same payload used for signing is sent as the
                    // application.
                    if(response.getResult().isRazreshTest()) {

                        Response.Listener<RequestNumber> successListener = new Response.Listener<RequestNumber>() {
                            @Override
                            public void onResponse(final RequestNumber requestNumber) {
                                Response.Listener<RequestState> stateListener = new Response.Listener<RequestState>() {
                                    @Override
                                    public void onResponse(RequestState response) {
                                        // The returned request number and its state open the
                                        // pay-detail screen in place of this one; the back stack
                                        // entry lets back return to the form.
                                        DefaultServicePayDetailFragment defaultServicePayDetailFragment = DefaultServicePayDetailFragment.newInstance(response, requestNumber.requestNumber, getServicePrefix(),getActionBarTitle());
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, defaultServicePayDetailFragment).addToBackStack(null).commit();
                                    }
                                };

                                Response.ErrorListener errorListener = new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        GlobalUtils.handleHttpError(getActivity(), error);
                                    }};
                                ServiceRequestData.getState(getContext(), getServicePrefix(), requestNumber.requestNumber, stateListener, errorListener);
                            }
                        };

                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                GlobalUtils.handleHttpError(getActivity(), error);
                            }};
                        AdgsData.applyForTest(getActivity(), getServicePrefix(), getParamsForEDS(), successListener, errorListener);

                    }else{
                        // Every refusal branch hides the sign button; only a successful
                        // declineRequest makes it visible again.
                        mSignButton.setVisibility(View.GONE);
                        // Code "3" shows the cancel option and the returned time, formatted as
                        // dd-MM-yyyy | HH:mm.
                        if(response.getResult().getCodeOtv().equals("3")){

                            mCancelButton.setVisibility(View.VISIBLE);
                            errorStatus.setVisibility(View.VISIBLE);
                            timeView.setText(DateUtils.getFormattedDate(response.getResult().getTimeTest(),"dd-MM-yyyy | HH:mm"));
                            timeView.setVisibility(View.VISIBLE);

                        }else{
                            CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                            customDialog.setTitle(R.string.dialog_title_error);
                            // Code "1" selects one error message; any other code selects the
                            // second.
                            if(response.getResult().getCodeOtv().equals("1")){
                                customDialog.setMessage(R.string.p25_10_error_1);
                            }else{
                                customDialog.setMessage(R.string.p25_10_error_2);
                            }
                            customDialog.show();
                        }


                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }};

        // The availability check sends only the program code, not the region or slot.
        AdgsData.checkTestAvailability(getActivity(), getServicePrefix(),program.getKodeProgramm(), successListener,errorListener);

    }


    /**
     * Cancels by program code; on success it tells the user, hides the cancel button and restores
     * the sign button so a new request can be made.
     */
    private void declineRequest(){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }};

        Response.Listener<CancelResponse> statusListener = new Response.Listener<CancelResponse>() {
            @Override
            public void onResponse(CancelResponse response) {
                CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                customDialog.setMessage(R.string.p25_10_canceled);
                customDialog.show();
                mCancelButton.setVisibility(View.GONE);
                mSignButton.setVisibility(View.VISIBLE);
            }
        };
        AdgsData.cancelForTest(getActivity(),getServicePrefix(),program.getKodeProgramm(),statusListener,errorListener);
    }


    /**
     * Formats the phone field as it changes, choosing between a full reformat and an incremental
     * one by the size of the edit.
     */
    TextWatcher numberWatcher = new TextWatcher() {
        int lengthBefore = 0;
        private int mVerifChanges;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the length before the edit and the number of characters about to be
            // inserted.
            lengthBefore = mContactNumberTextView.getText().toString().length();
            mVerifChanges = after;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

                String text = mContactNumberTextView.getText().toString();
                // The listener is detached while the text is rewritten, otherwise setText would
                // fire this watcher again and recurse.
                mContactNumberTextView.removeTextChangedListener(this);
                // Inserting more than two characters at once, such as pasting ten digits,
                // reformats the whole text; typing one character (after is 1) uses the incremental
                // formatter with the previous length.
                if (mVerifChanges == 10 || mVerifChanges > 2) {
                    mContactNumberTextView.setText(GlobalUtils.mobilePhonePlainText2REGEX(text));
                } else {
                    GlobalUtils.inputMobilePhonePretty(text, s, lengthBefore);
                }

                mContactNumberTextView.addTextChangedListener(this);

                // A non-empty number hides the phone warning; this watcher never shows it.
                if (!mContactNumberTextView.getText().toString().isEmpty()) {
                    warningNumber.setVisibility(View.GONE);
                }
        }
    };

    /**
     * Shows the email warning for a non-empty invalid address and hides it for a valid one; an
     * empty field leaves the warning as it was.
     */
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String email = mContactEmailTextView.getText().toString();
            if (Validator.isvalidEmail(email)) {
                warningEmail.setVisibility(View.GONE);
            } else if (!email.equals("")) {
                warningEmail.setVisibility(View.VISIBLE);
            }
        }
    };




}
