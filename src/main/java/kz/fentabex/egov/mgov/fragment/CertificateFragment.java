/*
 * Runs one step of an activation wizard: a three-page info pager kept in step with a radio group,
 * plus two ways to go on. With a certificate, the user picks a file, types its password, and the
 * certificate is checked against the stored IIN and for signing use; a register or update XML
 * request is then signed, saved to preferences and the wizard moves to step 6. The other button
 * runs RegisterUpdateCitizen, which looks up the citizen, sends an update or registration request
 * and returns a status string. handleResult turns that status into step 7, step 9 or an error
 * dialog. The certificate path and password fields, set in onActivityResult, feed signXML, and the
 * profile and avatar written by the task are read once it finishes.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.transform.TransformerConfigurationException;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.adapters.CertificateInfoViewPAgerAdapter;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.exceptions.FirstRegistrationException;
import kz.fentabex.egov.mgov.exceptions.UserNotFoundException;
import kz.fentabex.egov.mgov.model.Certificate;
import kz.fentabex.egov.mgov.model.CitizenInfo;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.utils.AccountUtils;
import kz.fentabex.egov.mgov.utils.CertificateUtils;
import kz.fentabex.egov.mgov.utils.CitizenUtils;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.transforms.TransformationException;

public class CertificateFragment extends BaseFragment {

    /**
     * Request code passed to startActivityForResult for the file chooser; onActivityResult only
     * reacts when the returned code equals it.
     */
    private static final int FILE_RESULT_CODE = 1;
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private ButtonLoginWithLoader certificateButton, noCertificateButton;

    /**
     * Set in onActivityResult before the password dialog is shown, and read again by signXML, so
     * both must be filled before any signing happens.
     */
    private String mCertificateFilePath;
    private String mCertificatePassword;
    /**
     * Both request strings are built by the background task and hold the last XML it prepared for
     * registration or for update.
     */
    private String requestXmlRegister;
    private String requestXmlUpdate;
    /**
     * Written only by the task; the certificate handler declares its own local iin and does not
     * touch this field.
     */
    private String iin;
    private Boolean isConfirmed;

    /**
     * Filled only on the task's update path and handed to goToStep by handleResult; they stay null
     * until that path has run.
     */
    private Bitmap mAvatarBitmap;
    private PersonProfile mPersonProfile;
    /**
     * A fresh task replaces this one on each click, because an AsyncTask instance can be executed
     * only once.
     */
    private RegisterUpdateCitizen registerupdatecitizen = new RegisterUpdateCitizen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_certificate, container, false);
        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        mViewPager = (ViewPager) rootView.findViewById(R.id.myPager);
        // Maps each radio button to a pager page index from 0 to 2, so tapping a button scrolls
        // the pager.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonView1:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.radioButtonView2:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.radioButtonView3:
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }
        });

        certificateButton = (ButtonLoginWithLoader) rootView.findViewById(R.id.certificate);
        noCertificateButton = (ButtonLoginWithLoader) rootView.findViewById(R.id.limited_version);

        // The page listener below mirrors the radio listener. Since RadioGroup.check on the
        // already checked id fires no change, a swipe and the resulting check settle after one
        // round instead of looping.
        mViewPager.setAdapter(new CertificateInfoViewPAgerAdapter(getActivity(), mViewPager));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page index to radio id is the inverse of the mapping in the radio listener; any
                // other index leaves the radio group unchanged.
                switch (i) {
                    case 0:
                        mRadioGroup.check(R.id.radioButtonView1);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.radioButtonView2);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.radioButtonView3);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Opens the file chooser; the chosen path comes back through onActivityResult under
        // FILE_RESULT_CODE.
        certificateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FileChooserActivation.class);
                startActivityForResult(intent, FILE_RESULT_CODE);
            }
        });

        noCertificateButton.setOnClickListener(new View.OnClickListener()

                                               {
                                                   @Override
                                                   public void onClick(View view) {
                                                       // A new task is created before each execute, so
                                                       // repeated taps never reuse a finished AsyncTask.
                                                       registerupdatecitizen = new RegisterUpdateCitizen();
                                                       registerupdatecitizen.execute();
                                                   }
                                               }

        );
        // Makes the root view focusable in touch mode and gives it focus when the fragment's view
        // is created.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes, and cancelled choosers, are ignored, so the password
        // dialog appears only after a file was actually chosen.
        if (FILE_RESULT_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The chooser returns the selected file path in the "FilePath" extra; that path
                // and the typed password are all that signXML later uses.
                mCertificateFilePath = intent.getStringExtra("FilePath");

                // The close button, labelled as a sign action, runs the handler below instead of
                // merely closing the dialog.
                final CustomDialog passwordDialog = new CustomDialog(getActivity(), 2, R.layout.template_dialog_password_input);
                passwordDialog.setTitle(R.string.certificate_password_dialog_title);
                passwordDialog.setMessage(R.string.certificate_password);
                passwordDialog.setCloseButtonLabel(R.string.sign);
                passwordDialog.setOnCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText passwordEditText = (EditText) passwordDialog.findViewById(R.id.etPassword);
                        mCertificatePassword = passwordEditText.getText().toString();

                        // An empty password stops the flow before the certificate is opened: the
                        // dialog is dismissed and an error dialog shown.
                        if ((mCertificatePassword == null) || mCertificatePassword.equals("")) {
                            passwordDialog.dismiss();
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.certificatePassError), getActivity());
                            passwordDialog.toggleDataLoading(false);
                            return;
                        }
                        if ((mCertificatePassword == null) || mCertificatePassword.equals("")) {
                            passwordDialog.toggleDataLoading(false);
                            return;
                        }

                        // Hides the soft keyboard still attached to the password field before the
                        // slower certificate work starts.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        // Parses the certificate file with the typed password; if that yields
                        // null, the handler returns with the dialog left open and no message.
                        Certificate certificate = CertificateUtils.getCertificateData(getActivity(), mCertificateFilePath, mCertificatePassword);

                        if (certificate == null) {
                            return;
                        }

                        // First of three checks, run in order: X.509 validity, then IIN match,
                        // then signing use. Each failure dismisses the password dialog and shows
                        // its own alert.
                        if (!certificate.isValid509Certificate()) {
                            passwordDialog.dismiss();
                            CustomDialog alert = new CustomDialog(getActivity(), 2);
                            alert.setTitle(R.string.title_alert);
                            alert.setMessage(R.string.invalid_certificate);
                            alert.show();
                            return;
                        }

                        // The IIN entered earlier in the wizard and kept in preferences must match
                        // the one in the certificate, so a certificate for another person is
                        // refused.
                        String typedIIN = SharedPreferencesUtils.getIin(getActivity());
                        if (!certificate.checkIIN(typedIIN)) {
                            passwordDialog.dismiss();
                            CustomDialog alert = new CustomDialog(getActivity(), 2);
                            alert.setTitle(R.string.title_alert);
                            alert.setMessage(R.string.wrong_iin);
                            alert.show();
                            return;
                        }

                        // A certificate that passes the first two checks may still be rejected
                        // here if it cannot be used for signing.
                        if (!certificate.isValidForSigning()) {
                            passwordDialog.dismiss();
                            CustomDialog alert = new CustomDialog(getActivity(), 2);
                            alert.setTitle(R.string.title_alert);
                            alert.setMessage(R.string.certificate_invalid_for_signing);
                            alert.show();
                            return;
                        }

                        // The loading indicator stays on while the request is built and signed,
                        // and is switched off after the try block whatever its outcome.
                        passwordDialog.toggleDataLoading(true);

                        String iin = "";
                        String phone;
                        boolean isExist = false;
                        String pushID = "";

                        // Any exception from reading preferences, building the XML or signing ends
                        // in a signing error dialog; nothing is saved to preferences and the
                        // wizard stays on this step.
                        try {
                            iin = SharedPreferencesUtils.getIin(getActivity());
                            phone = SharedPreferencesUtils.getMsisdn(getActivity());
                            SharedPreferencesUtils.isEnabled(getActivity());
                            isExist = SharedPreferencesUtils.getIsExists(getActivity());
                            pushID = SharedPreferencesUtils.getPushRegistrationId(getActivity());
                            SharedPreferencesUtils.getImei(getActivity());
                            SharedPreferencesUtils.getOsVersion(getActivity());
                            SharedPreferencesUtils.isSmsEnabled(getActivity());
                            SharedPreferencesUtils.isPushEnabled(getActivity());

                            TelephonyManager mTelephonyMgr;
                            mTelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                            String device = Build.VERSION.RELEASE;

                            // The date is formatted as a four-digit year, two-digit month and
                            // two-digit day joined by hyphens, in the device's default locale.
                            Date d = new Date();
                            String dateFormat = "yyyy-MM-dd";
                            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,Locale.getDefault());
                            String data=sdf.format(d);

                            String requestXml;
                            // A stored exists flag picks an update request; otherwise a register
                            // request is built. The register form uses the push id read above, the
                            // OS release from Build and fixed false channel flags instead of the
                            // stored values.
                            if (isExist){
                                requestXml = "<ns3:updateRequest xmlns:ns3=\"http://service.example/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                                        "<iin>"+iin+"</iin>" +
                                        "<phone>"+phone+ "</phone>" +
                                        "<otpCode>000</otpCode>" +
                                        "<codeword>" +SharedPreferencesUtils.getCodeword(getActivity())+"</codeword>" +
                                        "<deviceInfo>" +
                                        "<dateOfInstallation>" + data+ "</dateOfInstallation>" +
                                        "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                                        "<imei>" +SharedPreferencesUtils.getImei(getActivity()) +"</imei>" +
                                        "<operatingSystem>ANDROID</operatingSystem>" +
                                        "<osVersion>"+SharedPreferencesUtils.getOsVersion(getActivity())+"</osVersion>" +
                                        "<smsChannel>"+SharedPreferencesUtils.isSmsEnabled(getActivity())+"</smsChannel>" +
                                        "<pushChannel>"+SharedPreferencesUtils.isPushEnabled(getActivity())+"</pushChannel>" +
                                        "</deviceInfo>" +
                                        "</ns3:updateRequest>";
                            } else {
                                requestXml = "<ns3:registerRequest xmlns:ns3=\"http://service.example/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                                        "<iin>"+iin+"</iin>" +
                                        "<phone>"+phone+ "</phone>" +
                                        "<otpCode>000</otpCode>" +
                                        "<codeword>" +SharedPreferencesUtils.getCodeword(getActivity())+"</codeword>" +
                                        "<deviceInfo>" +
                                        "<dateOfInstallation>" + data+ "</dateOfInstallation>" +
                                        "<appId>" + pushID + "</appId>" +
                                        "<imei>" +"str1234" +"</imei>" +
                                        "<operatingSystem>ANDROID</operatingSystem>" +
                                        "<osVersion>"+device+"</osVersion>" +
                                        "<smsChannel>"+false+"</smsChannel>" +
                                        "<pushChannel>"+false+"</pushChannel>" +
                                        "</deviceInfo>" +
                                        "</ns3:registerRequest>";
                            }

                            // The request is signed with the chosen file and password. The signed
                            // XML and the certificated flag are saved before navigating, because
                            // the background task later sends that saved XML when it registers a
                            // user.
                            String signedXml = signXML(requestXml);
                            SharedPreferencesUtils.setXmlCertificate(getActivity(), signedXml);
                            SharedPreferencesUtils.setIsCertificated(getActivity(), true);
                            passwordDialog.dismiss();
                            ((ActivationActivity) getActivity()).goToStep(6);
                            // Shows the certificate button's loader after moving to the next
                            // wizard step.
                            certificateButton.toggleLoader(true);

                        } catch (Exception ex) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_signing_certificate), getActivity());
                        }
                        // Runs after both success and a caught exception, so the dialog never
                        // stays in loading state once signing has been tried.
                        passwordDialog.toggleDataLoading(false);
                    }
                });
                passwordDialog.show();
            }
        }
    }

    /**
     * Thin wrapper that signs with the file path and password held in the fields; it throws the
     * signing library's exceptions up to the caller.
     */
    private String signXML(String requestXml) throws TransformerConfigurationException, XMLSignatureException, TransformationException {
        return GlobalUtils.signXML(requestXml, mCertificateFilePath, mCertificatePassword);
    }

    /**
     * Background task behind the second button: syncCitizenData runs off the UI thread and returns
     * a status string, and handleResult interprets it on the UI thread. The status is "0" for no
     * network, "notenable" for a disabled citizen, "10" for a failed update or registration, a
     * server error code for a first-registration error, or empty for success.
     */
    private class RegisterUpdateCitizen extends AsyncTask<String, Void, String> {

        /**
         * Reset to empty after a successful registration in the general catch, and returned at the
         * end of syncCitizenData.
         */
        String status = "";

        /**
         * Shows this button's loader and disables the certificate button so both paths cannot run
         * together while the task is busy.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            noCertificateButton.toggleLoader(true);
            certificateButton.setEnabled(false);
        }

        /**
         * Reads stored credentials, then asks the server for the citizen by IIN. A found, enabled
         * citizen gets an update or register request depending on the stored exists flag, and the
         * profile and avatar are loaded. A missing citizen, or any other lookup failure, falls
         * through to registration in the catch blocks.
         */
        protected String syncCitizenData(String... args) {

            boolean isCertificated = SharedPreferencesUtils.getIsCertificated(getActivity());
            String xmlCertificate = SharedPreferencesUtils.getXmlCertificate(getActivity());

            // Without a network the task returns "0" before any request, which handleResult shows
            // as a network error.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                status = "0";
                return status;
            }
            String accessToken = SharedPreferencesUtils.getToken(getActivity());
            String phone = SharedPreferencesUtils.getMsisdn(getActivity());
            iin = SharedPreferencesUtils.getIin(getActivity());
            isConfirmed = SharedPreferencesUtils.isConfirmed(getActivity());
            try {
                CitizenInfo citizen = CitizenUtils.getInfoByIin(getActivity(), iin, accessToken);
                // A citizen returned by the lookup but not enabled stops here with "notenable",
                // before any update is sent.
                if (!citizen.isEnabled) {
                    status = "notenable";
                    return status;
                } else {
                    // Server channel flags are saved first, because the request XML below reads
                    // the channel flags back from preferences.
                    SharedPreferencesUtils.setSmsEnabled(getActivity(), citizen.deviceInfo.smsChannel);
                    SharedPreferencesUtils.setPushEnabled(getActivity(), citizen.deviceInfo.pushChannel);
                    long dateOfInstallation = citizen.deviceInfo.dateOfInstallation;
                    // A missing or non-positive install time falls back to the current time: a
                    // value of 0 becomes now.
                    if (dateOfInstallation <= 0) {
                        dateOfInstallation = DateUtils.getCurrentUnformattedDate();
                    }
                    String dateFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                    // The long is treated as milliseconds since the epoch by the formatter and
                    // rendered in the same hyphenated year-month-day form.
                    String data = sdf.format(dateOfInstallation);

                    // The stored exists flag decides whether an update or a register request is
                    // sent for an enabled citizen.
                    if (SharedPreferencesUtils.getIsExists(getActivity())) {
                        requestXmlUpdate = "<ns3:updateRequest xmlns:ns3=\"http://service.example/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                                "<iin>"+iin+"</iin>" +
                                "<phone>"+phone+ "</phone>" +
                                "<otpCode>000</otpCode>" +
                                "<codeword>" +SharedPreferencesUtils.getCodeword(getActivity())+"</codeword>" +
                                "<deviceInfo>" +
                                "<dateOfInstallation>" + data+ "</dateOfInstallation>" +
                                "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                                "<imei>" +SharedPreferencesUtils.getImei(getActivity()) +"</imei>" +
                                "<operatingSystem>ANDROID</operatingSystem>" +
                                "<osVersion>"+SharedPreferencesUtils.getOsVersion(getActivity())+"</osVersion>" +
                                "<smsChannel>"+SharedPreferencesUtils.isSmsEnabled(getActivity())+"</smsChannel>" +
                                "<pushChannel>"+SharedPreferencesUtils.isPushEnabled(getActivity())+"</pushChannel>" +
                                "</deviceInfo>" +
                                "</ns3:updateRequest>";
                    } else {
                        requestXmlUpdate = "<ns3:registerRequest xmlns:ns3=\"http://service.example/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                                "<iin>"+iin+"</iin>" +
                                "<phone>"+phone+ "</phone>" +
                                "<otpCode>000</otpCode>" +
                                "<codeword>" +SharedPreferencesUtils.getCodeword(getActivity())+"</codeword>" +
                                "<deviceInfo>" +
                                "<dateOfInstallation>" + data+ "</dateOfInstallation>" +
                                "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                                "<imei>" +SharedPreferencesUtils.getImei(getActivity()) +"</imei>" +
                                "<operatingSystem>ANDROID</operatingSystem>" +
                                "<osVersion>"+SharedPreferencesUtils.getOsVersion(getActivity())+"</osVersion>" +
                                "<smsChannel>"+SharedPreferencesUtils.isSmsEnabled(getActivity())+"</smsChannel>" +
                                "<pushChannel>"+SharedPreferencesUtils.isPushEnabled(getActivity())+"</pushChannel>" +
                                "</deviceInfo>" +
                                "</ns3:registerRequest>";
                    }
                    // Failure of the update returns "10" right away, so the profile and avatar are
                    // not requested.
                    try {
                        CitizenUtils.updateCitizen(getActivity(), iin, phone, requestXmlUpdate, accessToken);
                    } catch (Exception e) {
                        status = "10";
                        return status;
                    }
                    // The profile and avatar are loaded only after a successful update;
                    // handleResult then uses the profile to pick the next step.
                    mPersonProfile = AccountUtils.requestPersonProfile(getActivity(), accessToken);
                    mAvatarBitmap = AccountUtils.requestAvatar(getActivity(), accessToken);
                }
            } catch (UserNotFoundException ex) {

                // The citizen was not found, so a registration request dated today is built.
                String dateFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                String data = sdf.format(DateUtils.getCurrentUnformattedDate());
                requestXmlRegister =  "<ns3:registerRequest xmlns:ns3=\"http://service.example/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                        "<iin>"+iin+"</iin>" +
                        "<phone>"+phone+ "</phone>" +
                        "<otpCode>000</otpCode>" +
                        "<codeword>" +SharedPreferencesUtils.getCodeword(getActivity())+"</codeword>" +
                        "<deviceInfo>" +
                        "<dateOfInstallation>" + data+ "</dateOfInstallation>" +
                        "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                        "<imei>" +SharedPreferencesUtils.getImei(getActivity()) +"</imei>" +
                        "<operatingSystem>ANDROID</operatingSystem>" +
                        "<osVersion>"+SharedPreferencesUtils.getOsVersion(getActivity())+"</osVersion>" +
                        "<smsChannel>"+SharedPreferencesUtils.isSmsEnabled(getActivity())+"</smsChannel>" +
                        "<pushChannel>"+SharedPreferencesUtils.isPushEnabled(getActivity())+"</pushChannel>" +
                        "</deviceInfo>" +
                        "</ns3:registerRequest>";
                // If the certificate path already stored signed XML, that signed request is sent
                // instead of the freshly built unsigned one. Either way, a failure is reported to
                // the activity's statistics and returns "10".
                if (isCertificated){
                    try {
                        CitizenUtils.registerCitizen(getActivity(), iin, phone, xmlCertificate, accessToken);
                    } catch (Exception e) {
                        ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(),
                                SharedPreferencesUtils.getIin(getActivity()), false, e.getMessage());
                        status = "10";
                        return status;
                    }
                } else {
                    try {
                        CitizenUtils.registerCitizen(getActivity(), iin, phone, requestXmlRegister, accessToken);
                    } catch (Exception e){
                        ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(),
                                SharedPreferencesUtils.getIin(getActivity()), false, e.getMessage());
                        status = "10";
                        return status;
                    }

                }
            } catch (Exception e) {
                // Any other lookup failure also falls back to registration with an unsigned
                // request dated today.
                String dateFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                String data = sdf.format(DateUtils.getCurrentUnformattedDate());
                requestXmlRegister =  "<ns3:registerRequest xmlns:ns3=\"http://service.example/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                        "<iin>"+iin+"</iin>" +
                        "<phone>"+phone+ "</phone>" +
                        "<otpCode>000</otpCode>" +
                        "<codeword>" +SharedPreferencesUtils.getCodeword(getActivity())+"</codeword>" +
                        "<deviceInfo>" +
                        "<dateOfInstallation>" + data+ "</dateOfInstallation>" +
                        "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                        "<imei>" +SharedPreferencesUtils.getImei(getActivity()) +"</imei>" +
                        "<operatingSystem>ANDROID</operatingSystem>" +
                        "<osVersion>"+SharedPreferencesUtils.getOsVersion(getActivity())+"</osVersion>" +
                        "<smsChannel>"+SharedPreferencesUtils.isSmsEnabled(getActivity())+"</smsChannel>" +
                        "<pushChannel>"+SharedPreferencesUtils.isPushEnabled(getActivity())+"</pushChannel>" +
                        "</deviceInfo>" +
                        "</ns3:registerRequest>";
                try {
                    CitizenUtils.registerCitizen(getActivity(), iin, phone, requestXmlRegister, accessToken);
                } catch (FirstRegistrationException exe) {
                    ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(),
                            SharedPreferencesUtils.getIin(getActivity()), false, exe.getMessage());
                    // The server's error code is returned as a number string, so handleResult maps
                    // it through its numeric table. Any other failure returns "10".
                    return Integer.toString(exe.getCitizenError().errorCode);
                } catch (Exception ex) {
                    ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(),
                            SharedPreferencesUtils.getIin(getActivity()), false, ex.getMessage());
                    status = "10";
                    return status;
                }
                // Registration succeeded, so the status is empty and the flow continues as
                // success.
                status = "";
            }
            // Reached after an enabled citizen's update succeeded or after a certificated or
            // unsigned registration in the not-found branch; status is still empty there, which
            // counts as success.
            return status;
        }

        /**
         * Runs on a worker thread; the argument array is passed through but never read by
         * syncCitizenData.
         */
        @Override
        protected String doInBackground(String... args) {
            return syncCitizenData(args);
        }

        /**
         * Called on the UI thread with the status string, so dialogs and navigation in
         * handleResult are allowed here.
         */
        protected void onPostExecute(String errorCode) {
            handleResult(errorCode);
        }

        /**
         * Dispatches on the status: "notenable" shows a locked-user dialog and resets both
         * loaders. An empty string means success and moves to step 7 or 9. Anything else resets
         * the loaders and shows an error chosen by code; for example "10" shows the phone-change
         * error and pops the back stack, and "0" shows the network error.
         */
        protected void handleResult(String errorCode) {
            if ((errorCode != null) && (errorCode.equals("notenable"))) {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.locked_user_error_title),getActivity().getString(R.string.locked_user_error), getActivity());
                certificateButton.toggleLoader(false);
                noCertificateButton.toggleLoader(false);
            } else if ((errorCode != null) && (errorCode.equals(""))) {
                // Step 7 needs a loaded profile and non-empty stored name and IIN; otherwise step
                // 9. Since mPersonProfile is set only on the update path, a registration with no
                // earlier update leads to step 9.
                if ((mPersonProfile != null)
                        && (!SharedPreferencesUtils.getFirstName(getActivity()).equals(""))
                        && (!SharedPreferencesUtils.getFirstName(getActivity()).equals(""))
                        && (!SharedPreferencesUtils.getIin(getActivity()).equals(""))){
                    (( ActivationActivity ) getActivity()).goToStep(7, mPersonProfile, mAvatarBitmap);
                } else {
                    (( ActivationActivity ) getActivity()).goToStep(9, mPersonProfile, mAvatarBitmap);
                }
            } else {
                // On failure both loaders are switched off so the user can try either path again.
                noCertificateButton.toggleLoader(false);
                certificateButton.toggleLoader(false);
                    // Only numeric strings reach the code table; text that is neither empty nor
                    // "notenable" falls to the generic server fault message.
                    if ((errorCode != null) && errorCode.matches("-?\\d+(\\.\\d+)?")) {

                        // Codes 0 and 10 are this task's own statuses, 404 shows not found, two
                        // named constants have their own messages, and every other number shows
                        // server fault.
                        if (Integer.parseInt(errorCode) == 0) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                        } else if (Integer.parseInt(errorCode) == 10) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.unable_to_change_phone_number),getActivity());
                            (( ActivationActivity ) getActivity()).popBackStack();
                        } else if (Integer.parseInt(errorCode) == Constants.UNAUTHORIZED) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_pin), getActivity());
                        } else if (Integer.parseInt(errorCode) == Constants.FORBIDDEN) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.missing_field), getActivity());
                        } else if (Integer.parseInt(errorCode) == 404) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.not_found), getActivity());
                        } else {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                        }

                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
            }
        }
    }

    /**
     * Title shown in the action bar while this wizard step is visible.
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.certificateFragmentActionBarTitle);
    }

    /**
     * Always allows the back button on this step.
     */
    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }
}
