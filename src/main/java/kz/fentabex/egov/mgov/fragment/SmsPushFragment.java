/*
 * A fragment in the activation flow where the user picks SMS and push notification channels. Each
 * switch change is saved to shared preferences straight away. Tapping continue runs a background
 * task that looks up the citizen by IIN and then sends either an update request or a register
 * request built from the stored preferences. That task reports back through a string code, which
 * handleResult turns into moving to the next step or showing an error dialog. The task writes
 * mPersonProfile, mAvatarBitmap and isConfirmed on the worker thread, and handleResult reads them
 * on the UI thread.
 */
package kz.fentabex.egov.mgov.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.exceptions.UserNotFoundException;
import kz.fentabex.egov.mgov.model.CitizenInfo;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.utils.AccountUtils;
import kz.fentabex.egov.mgov.utils.CitizenUtils;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * One instance listens to both switches, and through the activity's interface it can cancel its
 * own running request.
 */
public class SmsPushFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, ActivationActivity.SmsPushFragmentInterface {

    private TextView mTextViewStatusSms;
    private TextView mTextViewStatusPush;
    private Switch mSms;
    private Switch mPush;

    private TextView mLabelSms;
    private TextView mSmsNotifications;
    private View mView;
    private View mView4;
    /**
     * Set in onCreateView, refreshed by the background task, and later used to decide whether the
     * SMS switch is re-enabled after a failure.
     */
    private Boolean isConfirmed;
    /**
     * Filled in only on the update path of the background task, and passed to goToStep so the next
     * step can show the profile and avatar.
     */
    private PersonProfile mPersonProfile;
    private Bitmap mAvatarBitmap;
    private ButtonLoginWithLoader mContinue;
    private RelativeLayout mSmsLayout;
    private String requestXmlRegister;
    private String requestXmlUpdate;
    /**
     * Created up front so killFragmentAsyncTask never meets a null field before the first click.
     */
    private RegisterUpdateCitizen registerupdatecitizen = new RegisterUpdateCitizen();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_status_sms_push, container, false);
        mTextViewStatusSms = (TextView) returnView.findViewById(R.id.text_view_status_sms);
        mTextViewStatusPush = (TextView) returnView.findViewById(R.id.text_view_status_push);
        mSms = (Switch) returnView.findViewById(R.id.switchSms);
        mPush = (Switch) returnView.findViewById(R.id.switchPush);
        mSmsLayout = (RelativeLayout) returnView.findViewById(R.id.relativeLayoutSmsMessages);
        mLabelSms = (TextView) returnView.findViewById(R.id.label_sms);
        mSmsNotifications = (TextView) returnView.findViewById(R.id.smsNotificationsInfo);
        mView = returnView.findViewById(R.id.view3);
        mView4 = returnView.findViewById(R.id.view4);
        mContinue = (ButtonLoginWithLoader) returnView.findViewById(R.id.sign);

        // The previously saved channel choices, used as the starting state of the two switches.
        Boolean smsStatus = SharedPreferencesUtils.isSmsEnabled(getActivity());
        Boolean pushStatus = SharedPreferencesUtils.isPushEnabled(getActivity());

        Log.e("", "SMS" + smsStatus);
        Log.e("", "PUSH" + pushStatus);

        isConfirmed = SharedPreferencesUtils.isConfirmed(getActivity());

        // Without confirmation only the SMS row is greyed out. The push switch stays usable.
        if (!isConfirmed) {
            mSms.setEnabled(false);
            mSmsLayout.setEnabled(false);
            mLabelSms.setEnabled(false);
            mView.setEnabled(false);
            mSmsNotifications.setEnabled(false);
            mView4.setEnabled(false);
        }

        // Listeners are attached before setChecked, so any state change caused by the stored
        // values goes through onCheckedChanged, which updates the status label and writes the
        // value back to preferences.
        mSms.setOnCheckedChangeListener(this);
        mPush.setOnCheckedChangeListener(this);

        mSms.setChecked(smsStatus);
        mPush.setChecked(pushStatus);

        // Push is forced on after the stored value is applied; if this changes the switch state,
        // the listener also saves true as the push preference.
        mPush.setChecked(true);


        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both switches are locked while the request runs, because the background task
                // reads the channel flags from preferences while it builds the XML.
                mContinue.toggleLoader(true);
                mSms.setEnabled(false);
                mPush.setEnabled(false);
                // A fresh task is created on every click because an AsyncTask instance can be
                // executed only once.
                registerupdatecitizen = new RegisterUpdateCitizen();
                registerupdatecitizen.execute();

            }
        });
        return returnView;
    }

    @Override
    public void killFragmentAsyncTask() {
        // Only a task in the RUNNING state is cancelled. After cancel, AsyncTask skips
        // onPostExecute, so handleResult does not run for that task.
        if (registerupdatecitizen != null
                && registerupdatecitizen.getStatus() == AsyncTask.Status.RUNNING) {
            registerupdatecitizen.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment cancels the request, so a late result does not try to navigate or
        // show dialogs from a stopped fragment.
        killFragmentAsyncTask();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.certificatePhoneNumberFragmentActionBarTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch's state goes to its own preference key and its own on/off label; any other
        // view id is ignored.
        switch (compoundButton.getId()) {
            case R.id.switchSms:
                SharedPreferencesUtils.setSmsEnabled(getActivity(), isChecked);
                mTextViewStatusSms.setText(isChecked ? getString(R.string.title_on) : getString(R.string.title_off));
                break;
            case R.id.switchPush:
                SharedPreferencesUtils.setPushEnabled(getActivity(), isChecked);
                mTextViewStatusPush.setText(isChecked ? getString(R.string.title_on) : getString(R.string.title_off));
                break;
        }
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }

    /**
     * Runs the citizen update or registration off the UI thread. It returns a string code: an
     * empty string for success, "0" for no network, "10" for a failed update or register call,
     * "notenable" for a disabled account, or otherwise the message of an unexpected exception.
     */
    private class RegisterUpdateCitizen extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return updateOrRegisterCitizen(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String updateOrRegisterCitizen(String... params) {
            // Stays empty, meaning success, unless the generic exception handler replaces it.
            String result = "";

            // The network check comes first, so no preference reads or server calls happen when
            // offline.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                return "0";
            }

            String accessToken = SharedPreferencesUtils.getToken(getActivity());
            String phone = SharedPreferencesUtils.getMsisdn(getActivity());
            String iin = SharedPreferencesUtils.getIin(getActivity());
            // Writes the shared field from the worker thread; handleResult reads this fresh value
            // when it restores the SMS switch.
            isConfirmed = SharedPreferencesUtils.isConfirmed(getActivity());
            String responseStr = SharedPreferencesUtils.getXmlCertificate(getActivity());
            boolean isCertificate = SharedPreferencesUtils.getIsCertificated(getActivity());

            try {
                // A UserNotFoundException thrown here sends control to the registration branch
                // below; any other exception reaches the final catch.
                CitizenInfo citizenInfo = CitizenUtils.getInfoByIin(getActivity(), iin, accessToken);
                if(!citizenInfo.isEnabled) {
                    return "notenable";
                }
                long dateOfInstallation = citizenInfo.deviceInfo.dateOfInstallation;
                // A zero or negative installation date from the server is replaced by the current
                // time, so the request never carries the epoch default.
                if(dateOfInstallation <= 0) {
                    dateOfInstallation = DateUtils.getCurrentUnformattedDate();
                }
                // SimpleDateFormat.format given a Long treats it as epoch milliseconds and renders
                // year-month-day in the device's default locale and time zone.
                String formattedDateOfInstallation = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dateOfInstallation);

                // The exists flag only chooses the root element, updateRequest or registerRequest.
                // Both bodies carry the same fields, and both are sent through updateCitizen.
                if (SharedPreferencesUtils.getIsExists(getActivity())) {
                    requestXmlUpdate = "<ns3:updateRequest xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\"><iin>"
                            + iin + "</iin><phone>"
                            + phone + "</phone><otpCode>" + "000" + "</otpCode><deviceInfo><dateOfInstallation>"
                            + formattedDateOfInstallation
                            + "</dateOfInstallation><appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity())+ "</appId><imei>"
                            + SharedPreferencesUtils.getImei(getActivity()) + "</imei><operatingSystem>ANDROID</operatingSystem><osVersion>"
                            + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion><smsChannel>"
                            + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel><pushChannel>"
                            + SharedPreferencesUtils.isPushEnabled(getActivity())
                            + "</pushChannel></deviceInfo></ns3:updateRequest>";

                } else {
                    requestXmlUpdate = "<ns3:registerRequest xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\"><iin>"
                            + iin + "</iin><phone>"
                            + phone + "</phone><otpCode>" + "000" + "</otpCode><deviceInfo><dateOfInstallation>"
                            + formattedDateOfInstallation
                            + "</dateOfInstallation><appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity())+ "</appId><imei>"
                            + SharedPreferencesUtils.getImei(getActivity()) + "</imei><operatingSystem>ANDROID</operatingSystem><osVersion>"
                            + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion><smsChannel>"
                            + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel><pushChannel>"
                            + SharedPreferencesUtils.isPushEnabled(getActivity())
                            + "</pushChannel></deviceInfo></ns3:registerRequest>";
                }

                // With a certificate, the stored certificate XML is sent as the body and the
                // request just built is not used.
                if (isCertificate) {
                    try{
                        CitizenUtils.updateCitizen(getActivity(), iin, phone, responseStr, accessToken);
                    } catch(Exception e) {
                        e.printStackTrace();
                        // Every update failure, whatever its cause, becomes code "10", which
                        // handleResult shows as being unable to change the phone number.
                        return "10";
                    }
                } else {
                    try{
                        CitizenUtils.updateCitizen(getActivity(), iin, phone, requestXmlUpdate, accessToken);
                    } catch(Exception e) {
                        e.printStackTrace();
                        return "10";
                    }
                }

                // These are fetched only after a successful update. The registration path leaves
                // them as they were, which is null on a first run, and that steers handleResult to
                // step 9.
                mPersonProfile = AccountUtils.requestPersonProfile(getActivity(), accessToken);
                mAvatarBitmap = AccountUtils.requestAvatar(getActivity(), accessToken);

            } catch (UserNotFoundException ex) {
                // Registration uses today's date rather than a server value, and unlike the update
                // body it includes the stored codeword.
                long date = DateUtils.getCurrentUnformattedDate();
                String formattedDate = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.getDefault()).format(date);

                requestXmlRegister = "<ns3:registerRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" " +
                        "xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\"><iin>" + iin + "</iin><phone>" + phone +
                        "</phone><otpCode>" + "000" +
                        "</otpCode><codeword>" + SharedPreferencesUtils.getCodeword(getActivity()) + "</codeword>" +
                        "<deviceInfo>" +
                        "<dateOfInstallation>" + formattedDate + "</dateOfInstallation>" +
                        "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity())+ "</appId>" +
                        "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" +
                        "<operatingSystem>ANDROID</operatingSystem>" +
                        "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" +
                        "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" +
                        "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" +
                        "</deviceInfo></ns3:registerRequest>";

                if (isCertificate) {
                    try {
                        // As in the update branch, a certificate means the stored certificate XML
                        // is sent instead of the built registration body.
                        CitizenUtils.registerCitizen(getActivity(), iin, phone, responseStr, accessToken);
                    } catch(Exception e) {
                        ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(), SharedPreferencesUtils.getIin(getActivity()), false, e.getMessage());
                        // Registration failures are recorded through the activity's statistics
                        // call before returning "10". Update failures above only print the stack
                        // trace.
                        return "10";
                    }
                } else {
                    try{
                        CitizenUtils.registerCitizen(getActivity(), iin, phone, requestXmlRegister, accessToken);
                    } catch(Exception e) {
                        ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(), SharedPreferencesUtils.getIin(getActivity()), false, e.getMessage());
                        return "10";
                    }
                }
            } catch (Exception e) {
                // The exception message becomes the result code. A null message gives a null
                // result and the server-fault dialog. A numeric message such as "401" is matched
                // against the status codes in handleResult.
                result = e.getMessage();
                ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(), SharedPreferencesUtils.getIin(getActivity()), false, e.getMessage());
            }
            return result;
        }

        /**
         * Runs on the UI thread with the background task's code and turns it into navigation or an
         * error dialog.
         */
        protected void handleResult(String result) {
            // For a disabled account, the locked-user dialog is shown and the button and both
            // switches are restored. SMS is re-enabled here regardless of isConfirmed.
            if(result != null && result.equals("notenable")) {
                String title = getActivity().getString(R.string.locked_user_error_title);
                String message = getActivity().getString(R.string.locked_user_error);
                GlobalUtils.showErrorDialog(title, message, getActivity());
                mContinue.toggleLoader(false);
                mSms.setEnabled(true);
                mPush.setEnabled(true);
                return;
            }


            // An empty code means the update or registration went through, so the flow moves on
            // without resetting the loader.
            if (result != null && result.equals("")) {

                // Step 7 needs a fetched profile plus a non-empty stored first name and IIN;
                // anything else goes to step 9. For example, after a registration mPersonProfile
                // is still null, so the flow goes to step 9.
                if(mPersonProfile != null && !SharedPreferencesUtils.getFirstName(getActivity()).equals("") && !SharedPreferencesUtils.getFirstName(getActivity()).equals("")
                        && !SharedPreferencesUtils.getIin(getActivity()).equals("")) {
                    ((ActivationActivity) getActivity()).goToStep(7, mPersonProfile, mAvatarBitmap);
                } else {
                    ((ActivationActivity) getActivity()).goToStep(9, mPersonProfile, mAvatarBitmap);
                }
            } else {
                // On any failure the loader stops and the switches are unlocked. SMS is unlocked
                // only when the user is confirmed, matching the rule in onCreateView.
                mContinue.toggleLoader(false);
                mSms.setEnabled(isConfirmed);
                mPush.setEnabled(true);
                // The pattern accepts an optional minus sign, digits and an optional decimal part,
                // so a text message such as a connection error gets the generic server-fault
                // dialog instead of being parsed.
                if (result == null
                        || !result.matches("-?\\d+(\\.\\d+)?")) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault),
                            getActivity());
                } else {
                    // Numeric codes map to dialogs: 0 means no network, 10 shows the phone-number
                    // error and also pops the back stack, the UNAUTHORIZED and FORBIDDEN constants
                    // and 404 have their own messages, and any other number falls through to
                    // server fault. For example, "10" shows its dialog and then returns to the
                    // previous step.
                    if (Integer.parseInt(result) == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available),
                                getActivity());
                    } else if (Integer.parseInt(result) == 10) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.unable_to_change_phone_number),
                                getActivity());
                        ((ActivationActivity) getActivity()).popBackStack();
                    } else if (Integer.parseInt(result) == Constants.UNAUTHORIZED) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_pin),
                                getActivity());
                    }else if (Integer.parseInt(result) == Constants.FORBIDDEN) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.missing_field),
                                getActivity());
                    } else if (Integer.parseInt(result) == 404) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.not_found),
                                getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault),
                                getActivity());
                    }
                }

            }
        }
    }
}
