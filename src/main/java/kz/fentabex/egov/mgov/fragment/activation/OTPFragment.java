/*
 * Drives a two-step sign-in by one-time code, then pulls the citizen's account data and hands off
 * to the hosting activation flow. In the first phase the user enters an IIN and a masked phone
 * number and accepts the agreement; startOTP asks the server to send a code, and on success the
 * same button switches to validateOtp and a five-minute countdown starts. A validated code stores
 * the returned ticket, level and IIN in preferences, then chains GetInfoByIIN, GetAvatar,
 * GetPersonProfile and possibly UpdateCititzen before calling goToStep. The isCodeSend flag, the
 * timer and its wake lock are shared across these steps, and validateForm keeps the button's
 * enabled state in line with the current phase.
 */
package kz.fentabex.egov.mgov.fragment.activation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.fragment.UserAgreementDialogFragment;
import kz.fentabex.egov.mgov.logic.OtpIdpData;
import kz.fentabex.egov.mgov.logic.activation.AccountData;
import kz.fentabex.egov.mgov.model.CitizenError;
import kz.fentabex.egov.mgov.model.CitizenInfo;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.Update;
import kz.fentabex.egov.mgov.model.activation.Avatar;
import kz.fentabex.egov.mgov.model.idp.IdpResponse;
import kz.fentabex.egov.mgov.services.SSOService;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.MaskWatcher;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * Serves as its own click listener for the submit button and the agreement link. The async
 * callbacks write results into the fields below, so later steps in the request chain read what
 * earlier steps stored.
 */
public class OTPFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 1000 * 60 * 5 = 300000 ms, or five minutes. It is both the countdown length and the progress
     * bar maximum, because progress is set in raw milliseconds.
     */
    private static final int SMS_VALIDATION_TIME_MS = 1000 * 60 * 5;
    private ProgressBar mProgress;
    private TextView progressDescription;
    private CustomCountDownTimer timer;
    private MaskWatcher phoneWatcher;
    private EditText mOtpCode;
    private ButtonWithLoader mButtonSignWithOTP;
    private TextView mTextViewOtpName;
    private EditText mUserIin, mUserPhone;
    private TextView mUserAgreementTextView;
    private CheckBox mUserAgreementCheckBox;
    private Activity activity;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Selects the phase. It is false while the IIN and phone are being entered and true once a
     * code has been sent. It only becomes true in startOTP's success branch and is never reset
     * here.
     */
    private boolean isCodeSend = false;
    private LinearLayout timerLayout, uagreementLayout;
    /**
     * Filled by GetPersonProfile and, together with mAvatarBitmap, passed to goToStep(9, ...).
     */
    private PersonProfile mPersonProfile;
    /**
     * Set only when the avatar response carries code 100, so it may still be null when handed on.
     */
    private Bitmap mAvatarBitmap;

    public static OTPFragment newInstance() {
        return new OTPFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mask has ten placeholders, so a full entry looks like "(701)234-56-78", which
        // startOTP later strips back to digits.
        phoneWatcher = new MaskWatcher("(###)###-##-##");
    }

    /**
     * Resets the bar and label to the full 300 seconds before each run. The label value is written
     * as a literal that matches SMS_VALIDATION_TIME_MS / 1000. A new lock and timer are only
     * created while the fragment is attached to an activity.
     */
    private void counter(long milliseconds) {
        mProgress.setSecondaryProgress(120);
        mProgress.setMax(SMS_VALIDATION_TIME_MS);
        updateTextViewDescription(300);
        if (getActivity() != null) {
            final PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running so the countdown continues with the screen
            // off. Each call stops the previous timer, releasing its lock, and then creates a new
            // lock and a new timer.
            if (timer != null) {
                timer.cancelWithRelease();
            }
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CountDown");
            mWakeLock.acquire();
            // Ticks every 1000 ms, so the label counts down one second at a time from 300.
            timer = new CustomCountDownTimer(milliseconds, 1000);
            timer.start();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the callbacks can show dialogs and cast to ActivationActivity through this
        // reference as well as through getActivity().
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ot, container, false);
        timerLayout = (LinearLayout) view.findViewById(R.id.timerLayout);
        mProgress = (ProgressBar) view.findViewById(R.id.activation_progress);
        progressDescription = (TextView) view.findViewById(R.id.progress);
        uagreementLayout=(LinearLayout) view.findViewById(R.id.uagreementLayout);
        mTextViewOtpName = (TextView) view.findViewById(R.id.textViewOtpName);
        mUserIin = (EditText) view.findViewById(R.id.userIin);
        mUserPhone = (EditText) view.findViewById(R.id.userPhone);
        mOtpCode = (EditText) view.findViewById(R.id.secretCode);
        mButtonSignWithOTP = (ButtonWithLoader) view.findViewById(R.id.buttonSignWithOTP);
        mUserAgreementCheckBox = (CheckBox) view.findViewById(R.id.user_agreement_checkbox_otp);
        mUserAgreementTextView = (TextView) view.findViewById(R.id.user_agreement_text_otp);

        // Both this button and the agreement text below route through onClick, which tells them
        // apart by view id.
        mButtonSignWithOTP.setOnClickListener(this);

        // Sets up the same initial state as counter so the bar and label are filled before any
        // timer has run.
        mProgress.setSecondaryProgress(120);
        mProgress.setMax(SMS_VALIDATION_TIME_MS);
        updateTextViewDescription(300);

        SpannableString spannableString = new SpannableString(getString(R.string.title_activation_user_agreement_underlined));
        // The underline covers the whole string, from index 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        mUserAgreementTextView.setText(spannableString);
        mUserAgreementTextView.setOnClickListener(this);
        // Toggling the agreement box re-runs validateForm, because the box is part of the first
        // phase's rule.
        mUserAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                validateForm();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For a registered device the IIN comes from preferences and the field is hidden, so the
        // user only types the phone. The hidden value still counts toward validateForm's length
        // check.
        if (SharedPreferencesUtils.isRegistered(getActivity())) {
            mUserIin.setText(SharedPreferencesUtils.getIin(getActivity()));
            mUserIin.setVisibility(View.GONE);
        }
    }

    /**
     * Phase one needs an IIN longer than 10 characters, phone text longer than 8 characters (mask
     * characters included) and a ticked agreement box. For example, "(701)23" is 7 characters and
     * keeps the button disabled. Phase two only needs a non-empty code.
     */
    private void validateForm(){
      boolean isFormValid = true;

        if (!isCodeSend) {
            if (mUserIin.getText().toString().length()<=10 || mUserPhone.getText().toString().length()<=8) {
                isFormValid = false;
            }
            if (!mUserAgreementCheckBox.isChecked()) {
                isFormValid = false;
            }
            mButtonSignWithOTP.setEnabled(isFormValid);
        } else {
            mButtonSignWithOTP.setEnabled(!mOtpCode.getText().toString().isEmpty());
        }
    }

    /**
     * Builds the countdown label from a format string and resizes its parts. The first N
     * characters, where N is the number of digits, are scaled to 1.5x. Everything from N + 1 to
     * the end is scaled to 0.6x. For 300, indices 0..3 grow and 4..end shrink, leaving the
     * character at index 3 unscaled. This relies on the formatted text starting with the number
     * followed by one separator.
     */
    private void updateTextViewDescription(int secondsRemaining) {
        String secondsRemainingString = Integer.toString(secondsRemaining);

        java.lang.String fullText = this.getString(R.string.remaining_bigger_than_1, secondsRemaining);
        SpannableString ss = new SpannableString(fullText);

        ss.setSpan(new RelativeSizeSpan(1.5f), 0, secondsRemainingString.length(), 0);
        ss.setSpan(new RelativeSizeSpan(0.6f), secondsRemainingString.length() + 1, ss.length(), 0);

        progressDescription.setText(ss);
    }

    @Override
    public void onClick(View id) {

        // Dispatches on the clicked view's id. Any other id falls through and does nothing.
        int view_id = id.getId();

        switch (view_id) {

            case R.id.buttonSignWithOTP:
                // The same button either requests a code or submits it, depending on isCodeSend.
                if (!isCodeSend) {
                    startOTP();
                } else {
                    validateOtp();
                }
                break;
            case R.id.user_agreement_text_otp:
                UserAgreementDialogFragment.start(getActivity().getSupportFragmentManager());
                break;

        }
    }
    /**
     * The timer releases the fragment's mWakeLock field both when it finishes and when it is
     * cancelled. A release of a lock no longer held throws, for example cancelWithRelease after
     * onFinish, and is caught and printed.
     */
    private class CustomCountDownTimer extends CountDownTimer {
        public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Fires about once a second with the time left in milliseconds.
            updateTimeInformation(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Shows zero explicitly, since the last tick may land slightly above it.
            updateTimeInformation(0);
            if (mWakeLock != null) {
                try {
                    mWakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancelWithRelease() {
            // Stops further ticks first, so no late onTick overwrites the display after the lock
            // is released.
            this.cancel();
            if (mWakeLock != null) {
                try {
                    mWakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the progress in milliseconds against the 300000 maximum and shows whole seconds by
     * integer division. For example, 299400 ms gives 299. Any exception from these view updates is
     * printed so it never escapes the timer callback.
     */
    private void updateTimeInformation(long millisUntilFinished) {
        try {
            mProgress.setProgress((int) millisUntilFinished);
            int secondsRemaining = (int)(millisUntilFinished / 1000);
            updateTextViewDescription(secondsRemaining);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches account data for the IIN just stored in preferences by validateOtp, saves it, and
     * passes the device appId on to GetAvatar. Each later step starts only from the previous
     * step's success callback.
     */
    private void GetInfoByIIN() {
        AccountData.GetInfoByIIN(getActivity(),
                SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<CitizenInfo>() {
                    @Override
                    public void onResponse(CitizenInfo citizenInfo) {

                        // A response arriving after the fragment is detached is ignored, and the
                        // chain stops here.
                        if (getActivity() != null) {

                            // The same msisdn is stored under two keys, as msisdn and as phone
                            // number. getXML later reads the msisdn key.
                            SharedPreferencesUtils.setMsisdn(getActivity(), citizenInfo.msisdn);
                            SharedPreferencesUtils.setPhoneNumber(getActivity(), citizenInfo.msisdn);
                            SharedPreferencesUtils.setEnabled(getActivity(), citizenInfo.isEnabled);
                            SharedPreferencesUtils.setInstalationDate(getActivity(), citizenInfo.deviceInfo.dateOfInstallation);
                            SharedPreferencesUtils.setIsExists(getActivity(), citizenInfo.isExists);
                            SharedPreferencesUtils.setisConfirmed(getActivity(), citizenInfo.confirmationInfo.isConfirmed);
                            GetAvatar(citizenInfo.deviceInfo.appId);

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Re-enables the inputs. The message starts as a default, is replaced by
                        // the HTTP status code if there is a network response, and is then
                        // replaced by the error's own message if that is non-null. So a 500
                        // carrying a message is logged with the message.
                        onLoading(false);
                        String message="An unspecified error has occurred.";
                        if (error != null && error.networkResponse != null)
                            message = Integer.toString(error.networkResponse.statusCode);

                        if (error.getMessage() != null)
                            message = error.getMessage().toString();

                        ((ActivationActivity)activity).saveStatisticsInformation(activity,mUserIin.getText().toString(),false,message);

                        GlobalUtils.handleHttpError(getActivity(), error);

                    }
                });
    }

    /**
     * Fetches the avatar, then always proceeds to GetPersonProfile with the same appId. An avatar
     * that fails the code check does not stop the chain, it only leaves the bitmap unset.
     */
    private void GetAvatar(final String appId) {
        AccountData.GetAvatar(getActivity(),
                new Response.Listener<Avatar>() {
                    @Override
                    public void onResponse(Avatar avatar) {

                        if ((avatar != null) && (avatar.responseInfo != null) && (avatar.responseInfo.code == 100)) {
                            // Flag 0 is Base64.DEFAULT. The decoded bytes are turned into the
                            // bitmap passed to the next step.
                            byte[] imageBytes = Base64.decode(avatar.imageBase64, 0);
                            mAvatarBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        }
                        GetPersonProfile(appId);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Uses the same message selection and reporting as the GetInfoByIIN error
                        // path.
                        onLoading(false);
                        String message="An unspecified error has occurred.";
                        if (error != null && error.networkResponse != null)
                            message = Integer.toString(error.networkResponse.statusCode);

                        if (error.getMessage() != null)
                            message = error.getMessage().toString();

                        ((ActivationActivity)activity).saveStatisticsInformation(activity,mUserIin.getText().toString(),false,message);

                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });

    }

    /**
     * Stores the name from the profile, then chooses the next screen. An unregistered device goes
     * to step 6. A registered device whose stored push id equals the server's appId goes straight
     * to step 9. Otherwise it first sends updated device data through UpdateCititzen.
     */
    private void GetPersonProfile(final String appId) {
        AccountData.GetPersonProfile(getActivity(), new Response.Listener<PersonProfile>() {
            @Override
            public void onResponse(PersonProfile profile) {

                mPersonProfile = profile;
                SharedPreferencesUtils.setFirstName(getActivity(), profile.profileInfo.firstname);
                SharedPreferencesUtils.setLastName(getActivity(), profile.profileInfo.lastname);
                if (SharedPreferencesUtils.isRegistered(getActivity())) {
                    // The appId returned earlier by GetInfoByIIN is compared with the locally
                    // stored push registration id. A mismatch triggers the update request.
                    if (SharedPreferencesUtils.getPushRegistrationId(getActivity()).equals(appId)){
                        ((ActivationActivity)getActivity()).goToStep(9, mPersonProfile, mAvatarBitmap);
                    } else {
                        UpdateCititzen(SharedPreferencesUtils.getIin(getActivity()), SharedPreferencesUtils.getMsisdn(getActivity()),getXML());
                    }
                } else {
                    ((ActivationActivity)getActivity()).goToStep(6);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the same message selection and reporting as the GetInfoByIIN error path.
                onLoading(false);
                String message="An unspecified error has occurred.";
                if (error != null && error.networkResponse != null)
                    message = Integer.toString(error.networkResponse.statusCode);

                if (error.getMessage() != null)
                    message = error.getMessage().toString();

                ((ActivationActivity)activity).saveStatisticsInformation(activity,mUserIin.getText().toString(),false,message);

                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Sends the XML built by getXML. The listener receives either an Update or a CitizenError.
     */
    private void UpdateCititzen(final String iin, final String phone, String userDetailInfo) {
        AccountData.UpdateCitizenInfo(getActivity(), iin, phone, userDetailInfo, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {

                // Succeeds when the response is an Update, or when it is a CitizenError whose
                // error flag is false. Any other CitizenError ends the loading state and shows a
                // technical-error dialog.
                if ((response instanceof Update) ||(!(response instanceof Update) && !((CitizenError) response).error)) {
                    ((ActivationActivity)getActivity()).goToStep(9, mPersonProfile, mAvatarBitmap);}
                else {
                    onLoading(false);
                    GlobalUtils.showErrorDialog(activity.getApplicationContext().getString(R.string.service_tecnical_error), activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Re-enables inputs, then reports and handles the failure the same way as the
                // other steps in the chain.
                onLoading(false);

                String message="An unspecified error has occurred.";
                if (error != null && error.networkResponse != null)
                    message = Integer.toString(error.networkResponse.statusCode);

                if (error.getMessage() != null)
                    message = error.getMessage().toString();

                ((ActivationActivity)activity).saveStatisticsInformation(activity,mUserIin.getText().toString(),false,message);

                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Assembles the update request body by string concatenation from values in preferences. The
     * install date is formatted as yyyy-MM-dd in the default locale, and the appId element carries
     * the stored push registration id.
     */
    private String getXML() {

        //-------переделываю время
        String installDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(SharedPreferencesUtils.getInstalationDate(getActivity()));

        String xml = "<ns3:updateRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                "<iin>" + SharedPreferencesUtils.getIin(getActivity()) + "</iin>" +
                "<phone>" + SharedPreferencesUtils.getMsisdn(getActivity()) + "</phone>" +
                "<otpCode>000</otpCode>" +
                "<codeword>str1024</codeword>" +
                "<deviceInfo>" +
                "<dateOfInstallation>" + installDate + "</dateOfInstallation>" +
                "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" +
                "<operatingSystem>ANDROID</operatingSystem>" +
                "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" +
                "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" +
                "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" +
                "</deviceInfo>" +
                "</ns3:updateRequest>";
        return xml;
    }

    //---------------------OTP----------------------------------------------------------------------------


    private void onLoading (boolean state) {
        // Toggles the button's loader and disables the three inputs while a request is in flight.
        // The button's enabled state is left to validateForm.
        mButtonSignWithOTP.toggleLoader(state);
        mOtpCode.setEnabled(!state);
        mUserPhone.setEnabled(!state);
        mUserIin.setEnabled(!state);
    }

    /**
     * Switches the layout between phase one (IIN, phone and agreement) and phase two (code field
     * and timer), and relabels the shared button to match.
     */
    private void showCodeEnter (boolean isCodeEnter) {
        if (isCodeEnter) {
            mUserIin.setVisibility(View.GONE);
            mUserPhone.setVisibility(View.GONE);
            mOtpCode.setVisibility(View.VISIBLE);
            mButtonSignWithOTP.setText(getString(R.string.title_send));
            timerLayout.setVisibility(View.VISIBLE);
            uagreementLayout.setVisibility(View.GONE);
        } else {
            mUserIin.setVisibility(View.VISIBLE);
            mUserPhone.setVisibility(View.VISIBLE);
            mOtpCode.setVisibility(View.GONE);
            mButtonSignWithOTP.setText(getString(R.string.title_login_activation_otp));
            timerLayout.setVisibility(View.GONE);
            uagreementLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The phone sent is "7" plus the masked text with brackets and dashes removed. For example,
     * "(701)234-56-78" becomes "77012345678". Only response code "100" counts as success.
     */
    private void startOTP() {
        try {

            onLoading(true);
            OtpIdpData.generatePin(getActivity().getApplicationContext(), mUserIin.getText().toString(), "7" + mUserPhone.getText().toString().replace("(", "").replace(")", "").replace("-", ""),
                    new Response.Listener<IdpResponse>() {
                        @Override
                        public void onResponse(IdpResponse idpResponse) {

                            onLoading(false);
                            // validateForm runs here while isCodeSend is still false, so the
                            // button keeps its phase-one state until the next change in a watched
                            // field.
                            validateForm();
                            Log.d("OTP", "response code of request to generate OTP = " + idpResponse.getCode());
                            if (idpResponse.getCode().equals("100")) {
                                showCodeEnter(true);
                                // The flag is set after the countdown starts. From then on the
                                // button submits the code.
                                counter(SMS_VALIDATION_TIME_MS);
                                isCodeSend = true;
                            } else {
                                // The server message maps to a string resource when present.
                                // Otherwise the generic technical error is shown, and the view
                                // stays in phase one.
                                if (idpResponse.getMessage() != null) {
                                    GlobalUtils.showErrorDialog(activity.getApplicationContext().getString(idpResponse.getMessage().getMessageResourceId()), activity);
                                } else {
                                    GlobalUtils.showErrorDialog(activity.getApplicationContext().getString(R.string.service_tecnical_error), activity);
                                }
                                showCodeEnter(false);
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure shows the error's message text and returns to
                            // phase one with inputs re-enabled.
                            error.printStackTrace();
                            GlobalUtils.showErrorDialog(error.getMessage(), activity);
                            showCodeEnter(false);
                            onLoading(false);
                        }
                    });
        } catch (Exception e) {
            // Covers any exception thrown while building or queueing the request, handled the same
            // way as a network failure.
            Log.e("OTP", e.getMessage());
            GlobalUtils.showErrorDialog(activity.getApplicationContext().getString(R.string.service_tecnical_error), activity);
            showCodeEnter(false);
            onLoading(false);
        }
    }

    private void validateOtp() {
        onLoading(true);
        // The countdown is hidden and stopped, with its lock released, before the request, so the
        // timer never runs while a submission is pending.
        timerLayout.setVisibility(View.GONE);
        timer.cancelWithRelease();

        try {
            // Uses the same phone normalization as startOTP, with the entered code added.
            OtpIdpData.validatePin(getActivity().getApplicationContext(), mUserIin.getText().toString(), "7" + mUserPhone.getText().toString().replace("(", "").replace(")", "").replace("-", ""),
                    mOtpCode.getText().toString(),
                    new Response.Listener<IdpResponse>() {
                        @Override
                        public void onResponse(IdpResponse idpResponse) {
                            onLoading(false);
                            validateForm();
                            if (idpResponse.getCode().equals("100")) {
                                // Loading is switched back on right after onLoading(false), so the
                                // inputs stay locked while the follow-up chain runs.
                                onLoading(true);
                                mOtpCode.setVisibility(View.GONE);
                                String ticket = idpResponse.getTicket();
                                Log.i("AAA", "SSO ticket received");
                                // These values must be stored before GetInfoByIIN, which reads the
                                // IIN from preferences. The IIN returned by the server replaces
                                // whatever was typed.
                                SharedPreferencesUtils.setLoggedAsGuest(getActivity(), false);
                                SharedPreferencesUtils.setSignInProcess(getActivity(), ChooseSignInFragment.SignInProcess.SIGN_WITH_OTP);
                                SharedPreferencesUtils.setToken(getActivity(), ticket);
                                SharedPreferencesUtils.setLevel(getActivity(), idpResponse.getLvl());
                                SharedPreferencesUtils.setIin(getActivity(), idpResponse.getIinbin());

                                // Starts the background service with the application context, then
                                // begins the account-data chain.
                                SSOService.StartSSOService(getActivity().getApplicationContext());
                                GetInfoByIIN();

                            } else {
                                if (idpResponse.getMessage() != null) {
                                    GlobalUtils.showErrorDialog(activity.getApplicationContext().getString(idpResponse.getMessage().getMessageResourceId()), activity);
                                } else {
                                    GlobalUtils.showErrorDialog(activity.getApplicationContext().getString(R.string.service_tecnical_error), activity);
                                }
                                // On a rejected code the view stays in phase two, isCodeSend
                                // remains true, and counter restarts the full five minutes rather
                                // than the time that was left.
                                showCodeEnter(true);
                                counter(SMS_VALIDATION_TIME_MS);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures also return to code entry with a fresh five-minute
                            // countdown.
                            error.printStackTrace();
                            GlobalUtils.showErrorDialog(error.getMessage(), activity);
                            onLoading(false);
                            showCodeEnter(true);
                            counter(SMS_VALIDATION_TIME_MS);
                        }
                    });
        } catch (Exception e) {
            // Synchronous failures are handled the same way as a rejected code.
            Log.e("OTP", e.getMessage());
            GlobalUtils.showErrorDialog(activity.getApplicationContext().getString(R.string.service_tecnical_error), activity);
            onLoading(false);
            showCodeEnter(true);
            counter(SMS_VALIDATION_TIME_MS);
        }
    }

    //---------------------//OTP----------------------------------------------------------------------------


    @Override
    public void onResume() {
        // Watchers are added here and removed in onPause, so each field has exactly one copy of
        // each watcher and validation only reacts to edits while the fragment is resumed.
        super.onResume();

        // The phone field gets both the mask watcher and otpWatcher, so masking and revalidation
        // follow every edit.
        mUserPhone.addTextChangedListener(phoneWatcher);
        mUserIin.addTextChangedListener(otpWatcher);
        mUserPhone.addTextChangedListener(otpWatcher);
        mOtpCode.addTextChangedListener(otpWatcher);
    }

    @Override
    public void onPause() {
        super.onPause();

        mUserPhone.removeTextChangedListener(phoneWatcher);
        mUserIin.removeTextChangedListener(otpWatcher);
        mUserPhone.removeTextChangedListener(otpWatcher);
        mOtpCode.removeTextChangedListener(otpWatcher);
    }

    /**
     * Only onTextChanged does work. It re-runs validateForm on every edit to the IIN, phone or
     * code field, so the button tracks the current phase's rule.
     */
    final private TextWatcher otpWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            validateForm();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

}
