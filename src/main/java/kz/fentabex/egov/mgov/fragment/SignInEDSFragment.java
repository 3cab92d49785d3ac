/*
 * Runs the certificate sign-in step of activation: the user picks a certificate file, types its
 * password, and the fragment uses them to sign server-issued XML and log in. A click on the sign
 * button reads and checks the certificate locally, then requests XML for the certificate's IIN.
 * The response goes to BuildCertificateAsyncTask, which signs it, logs in, saves the ticket and
 * citizen data to shared preferences and returns a numeric status. onPostExecute turns that status
 * into an error dialog or an ActivationActivity step, sometimes through
 * UpdateCitizenRegistrationId or nextStep. These parts share citizenInfo, mPersonProfile,
 * mAvatarBitmap and loadingDialog, and buildCertificate must show loadingDialog before any of them
 * dismiss it.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.exceptions.UnauthorizedException;
import kz.fentabex.egov.mgov.exceptions.UserNotFoundException;
import kz.fentabex.egov.mgov.logic.SsoData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.Certificate;
import kz.fentabex.egov.mgov.model.CitizenInfo;
import kz.fentabex.egov.mgov.model.CurrentUser;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.activation.Login;
import kz.fentabex.egov.mgov.services.SSOService;
import kz.fentabex.egov.mgov.utils.AccountUtils;
import kz.fentabex.egov.mgov.utils.CertificateUtils;
import kz.fentabex.egov.mgov.utils.CitizenUtils;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.SSOUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInEDSFragment extends BaseFragment
        implements TextWatcher, View.OnClickListener {

    /**
     * Request code for the file chooser; onActivityResult matches it to tell the certificate
     * result apart from other results.
     */
    private static final int GET_CERTIFICATE = 1;
    /**
     * Compared with Boolean.toString(citizenInfo.isEnabled) in onPostExecute, so it matches a
     * citizen whose enabled flag is false.
     */
    private static final String deactivated = "false";
    private ButtonLoginWithLoader mSignWithEDS;

    private File mCertificateFile;
    private EditText mCertificatePassword;
    private TextView mTextViewCertificateName;
    /**
     * Holds the background login task that the sign-in request callback starts.
     */
    private BuildCertificateAsyncTask mBuildCertificateAsyncTask;
    private CitizenInfo citizenInfo;
    private PersonProfile mPersonProfile;
    private Bitmap mAvatarBitmap;
    private UpdateCitizenRegistrationId updateCitizenRegistrationId;

    /**
     * Filled from the fragment arguments; stays 0 when there are no arguments or the key is
     * absent.
     */
    private int gcmNotificationId = 0;
    private String gcmNotificationType;
    private ProgressDialog loadingDialog;
    /**
     * Written by the background task from its password parameter and cleared to an empty string in
     * onStop.
     */
    String signPassword;

    public static SignInEDSFragment newInstance() {
        SignInEDSFragment fragment = new SignInEDSFragment();

        return fragment;
    }

    public SignInEDSFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in_with_eds, container, false);

        // Arguments are optional; without them the id stays 0 and the type stays null.
        if(getArguments() != null) {
            gcmNotificationId = getArguments().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            gcmNotificationType = getArguments().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
        }

        // Get certificate button
        view.findViewById(R.id.buttonGetCertificate).setOnClickListener(this);

        // Sign With EDS button
        mSignWithEDS = (ButtonLoginWithLoader) view.findViewById(R.id.buttonSignWithEDS);
        mSignWithEDS.setOnClickListener(this);

        mCertificatePassword = (EditText) view.findViewById(R.id.editTextCertificatePassword);
        mTextViewCertificateName = (TextView) view.findViewById(R.id.textViewCertificateName);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so validateForm runs only while the fragment is
        // started.
        mCertificatePassword.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mCertificatePassword.removeTextChangedListener(this);
        signPassword = "";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonGetCertificate:
                Intent intent = new Intent(getActivity(), FileChooserActivation.class);
                intent.putExtra(FileChooser.EXTRA_MESSAGE, R.string.choose_certificate_file);
                startActivityForResult(intent, GET_CERTIFICATE);
                break;
            case R.id.buttonSignWithEDS:
                buildCertificate();
        }
    }


    private void buildCertificate() {
        // The dialog is shown before any work, so every exit below, each request callback and each
        // task's onPostExecute is responsible for dismissing it.
        loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_popup));
        // mCertificateFile is assigned only in onActivityResult, so a certificate has to be chosen
        // before this runs; the typed password is used to open it.
        final Certificate certificate = CertificateUtils.getCertificateData(getActivity(), mCertificateFile.getAbsolutePath(), mCertificatePassword.getText().toString());
        // A null certificate ends the attempt with only the loading dialog dismissed.
        if(certificate == null) {
            loadingDialog.dismiss();
            return;
        }
        // A certificate that fails the X.509 check stops here with an alert, before any network
        // request is made.
        if(!certificate.isValid509Certificate()) {
            loadingDialog.dismiss();
            CustomDialog dialog = new CustomDialog(getActivity(), 2);
            dialog.setTitle(R.string.title_alert);
            dialog.setMessage(R.string.invalid_certificate);
            dialog.show();
            return;
        }

        // The XML is requested by the certificate's subject IIN; on success the raw response
        // string is handed on unparsed.
        SsoData.requestXML(getActivity(), certificate.getSubjectIIN(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                mBuildCertificateAsyncTask = new BuildCertificateAsyncTask(response, certificate);
                // The password is read again from the field when the response arrives, and passed
                // to the task as its only parameter.
                mBuildCertificateAsyncTask.execute(mCertificatePassword.getText().toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_CERTIFICATE:
                if (resultCode == Activity.RESULT_OK) {
                    // The chooser returns the path in the "FilePath" extra; it is saved to shared
                    // preferences and kept as mCertificateFile for buildCertificate.
                    String certificatePath = data.getStringExtra("FilePath");
                    SharedPreferencesUtils.setCertificatePath(getActivity(), certificatePath);
                    mCertificateFile = new File(certificatePath);
                    mTextViewCertificateName.setText(mCertificateFile.getName());
                    mTextViewCertificateName.setVisibility(View.VISIBLE);
                    // Clearing the field makes the user enter the password for the newly chosen
                    // file.
                    mCertificatePassword.setText("");
                    mCertificatePassword.setEnabled(true);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void validateForm() {
        // The sign button follows the password field: "" disables it, while any single character,
        // such as "a", enables it.
        mSignWithEDS.setEnabled(!mCertificatePassword.getText().toString().isEmpty());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        validateForm();
    }

    /**
     * Signs the SSO XML with the certificate, logs in and loads the citizen's data
     */
    private class BuildCertificateAsyncTask extends AsyncTask<String, Integer, Integer> {

        /**
         * The raw JSON response; only its "xml" field is signed.
         */
        String xml;
        Certificate certificate;

        BuildCertificateAsyncTask(String xml, Certificate certificate) {
            this.xml = xml;
            this.certificate = certificate;
        }


        @Override
        protected Integer doInBackground(String... params) {

            signPassword = params[0];

            try {
                // This local xml hides the field: the field's JSON is parsed, its "xml" string is
                // signed with the chosen file and the password, and the signed result is sent to
                // log in.
                String xml = GlobalUtils.signXML(new JSONObject(this.xml).getString("xml"), mCertificateFile.getAbsolutePath(), params[0]);
                Login login = SSOUtils.buildCertificate(getActivity(), xml);
                // The ticket and IIN are stored before the citizen lookup, so a failure after this
                // point still leaves the IIN saved, which the 500 case in onPostExecute checks.
                SharedPreferencesUtils.setToken(getActivity(), login.ticket);
                SharedPreferencesUtils.setIin(getActivity(), certificate.getSubjectIIN());

                SSOService.StartSSOService(getActivity());

                // Request citizen info
                citizenInfo = CitizenUtils.getInfoByIin(getActivity(), certificate.getSubjectIIN(), login.ticket);
                // A disabled citizen returns -1 before the profile and avatar are requested and
                // before the remaining preferences are written.
                if(!citizenInfo.isEnabled) {
                    return -1;
                }
                mPersonProfile = AccountUtils.requestPersonProfile(getActivity(), login.ticket);
                mAvatarBitmap = AccountUtils.requestAvatar(getActivity(), login.ticket);

                SharedPreferencesUtils.setMsisdn(getActivity(), citizenInfo.msisdn);
                SharedPreferencesUtils.setPhoneNumber(getActivity(), citizenInfo.msisdn);
                SharedPreferencesUtils.setEnabled(getActivity(), citizenInfo.isEnabled);
                citizenInfo.isEnabled=true;
                SharedPreferencesUtils.setInstalationDate(getActivity(), citizenInfo.deviceInfo.dateOfInstallation);

                SharedPreferencesUtils.setIsExists(getActivity(), citizenInfo.isExists);
                SharedPreferencesUtils.setisConfirmed(getActivity(), citizenInfo.confirmationInfo.isConfirmed);

                // Names are saved only when the profile and both names are present; otherwise the
                // stored names stay as they were.
                if(mPersonProfile!=null && mPersonProfile.profileInfo.firstname!=null && mPersonProfile.profileInfo.lastname!=null) {
                    SharedPreferencesUtils.setFirstName(getActivity(), mPersonProfile.profileInfo.firstname);
                    SharedPreferencesUtils.setLastName(getActivity(), mPersonProfile.profileInfo.lastname);
                }

                return 200;
            } catch (JSONException e) {
                e.printStackTrace();
                return 204;
            } catch (UnauthorizedException e) {
                Log.e("response", e.getMessage());
                return Constants.UNAUTHORIZED;
            } catch (UserNotFoundException e) {
                Log.e("response", e.getMessage());
                SharedPreferencesUtils.setIsExists(getActivity(), false);
                return 204;
            } catch (Exception e) {
                e.printStackTrace();
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Dismissed first so that no status leaves the loading dialog on screen.
            loadingDialog.dismiss();
            switch (integer) {
                case 200: // Ok
                    if(Boolean.toString(citizenInfo.isEnabled).equals(deactivated)){
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.user_disabled), getActivity());
                        mSignWithEDS.toggleLoader(false);
                        changeViewsState(true);
                    }else{
                        // A registered device goes straight to step 9, first updating the push id
                        // when needed; an unregistered one goes through nextStep to step 3.
                        if(SharedPreferencesUtils.isRegistered(getActivity())){
                            // Example: a stored push id "A" against a server appId "B" starts the
                            // update task, whose result decides step 9; equal ids go to step 9 at
                            // once.
                            if(!SharedPreferencesUtils.getPushRegistrationId(getActivity()).equals(citizenInfo.deviceInfo.appId)) {
                                updateCitizenRegistrationId = new UpdateCitizenRegistrationId();
                                updateCitizenRegistrationId.execute();
                            }else{
                                ((ActivationActivity) getActivity()).goToStep(9, mPersonProfile, mAvatarBitmap);
                            }
                        }else{
                            nextStep();
                        }
                    }
                    break;
                case 0: // no internet
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    break;
                // 204 covers both a JSON parse failure and a user who was not found, and sends the
                // user to step 3.
                case 204: // No Content
                    mSignWithEDS.toggleLoader(false);
                    changeViewsState(true);
                    ((ActivationActivity)getActivity()).goToStep(3);
                    break;
                case 401: // Unauthorised
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_pass_or_iin).toString(), getActivity());
                    mSignWithEDS.toggleLoader(false);
                    changeViewsState(true);
                    break;
                case 500:
                    // The IIN is saved only after the login call returns, so a non-empty IIN means
                    // the failure came later and activation goes on through nextStep; an empty one
                    // shows a server error.
                    if(SharedPreferencesUtils.getIin(getActivity()).equals("")){
                        mSignWithEDS.toggleLoader(false);
                        changeViewsState(true);
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }else{
                        nextStep();
                    }
                    break;
                // -1 comes from a citizen whose isEnabled was false and shows the locked-user
                // dialog.
                case -1:
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.locked_user_error_title), getActivity().getString(R.string.locked_user_error), getActivity());
                    mSignWithEDS.toggleLoader(false);
                    break;
                default:
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error_activation), getActivity());
                    mSignWithEDS.toggleLoader(false);
                    changeViewsState(true);
            }
        }
    }

    private void nextStep() {

        // With no profile, the names come from the current-user status request instead.
        if (mPersonProfile == null) {
            UserData.getCurrentUserStatus(getActivity(), new Response.Listener<CurrentUser>() {
                @Override
                public void onResponse(CurrentUser response) {
                    // Expects fullName as "last first ..." separated by single spaces. A name with
                    // no space leaves the first name empty.
                    String[] names = response.fullName.split(" ");
                    SharedPreferencesUtils.setFirstName(getActivity(), names.length > 1 ? names[1] : "");
                    SharedPreferencesUtils.setLastName(getActivity(), names[0]);

                    // The loading dialog is dismissed only on success here.
                    loadingDialog.dismiss();
                    ((ActivationActivity) getActivity()).goToStep(3);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mSignWithEDS.toggleLoader(false);
                    changeViewsState(true);
                    GlobalUtils.handleHttpError(getActivity(), error);
                }
            });

        } else {
            mSignWithEDS.toggleLoader(false);
            changeViewsState(true);
            loadingDialog.dismiss();
            ((ActivationActivity) getActivity()).goToStep(3);

        }
    }

    /**
     * Change state (enable/disable) views
     *
     * @param state true to enable the views, false to disable them
     */
    private void changeViewsState(boolean state) {
        mSignWithEDS.setEnabled(state);
        mTextViewCertificateName.setEnabled(state);
        mCertificatePassword.setEnabled(state);
    }

    /**
     * Sends the current push registration id of this device to the citizen's record
     */
    private class UpdateCitizenRegistrationId extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return updateRegistrationIdInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleUpdateResult(s);
        }

        protected String updateRegistrationIdInBackground(String... params) {
            String result = "";
            // Without network the request is skipped and the result is "0", which
            // handleUpdateResult shows as a network error.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                try {
                    Log.e("", "updating Citizen RegistrationId: " + SharedPreferencesUtils.getPushRegistrationId(getActivity()));

                    String iin = SharedPreferencesUtils.getIin(getActivity());
                    String msisdn = SharedPreferencesUtils.getMsisdn(getActivity());
                    String token = SharedPreferencesUtils.getToken(getActivity());
                    long dateOfInstallation = citizenInfo.deviceInfo.dateOfInstallation;
                    // A missing or non-positive installation time, such as 0, is replaced by the
                    // current date.
                    if (dateOfInstallation <= 0) {
                        dateOfInstallation = DateUtils.getCurrentUnformattedDate();
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // Formats the millisecond value as a year-month-day string in the device's
                    // default locale.
                    String date = sdf.format(dateOfInstallation);

                    // The update request is built by string concatenation with the stored IIN,
                    // phone, push id, IMEI, OS version and channel flags; none of these values are
                    // escaped.
                    String requestString = "<ns3:updateRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                            "<iin>" + iin + "</iin>" +
                            "<phone>" + msisdn + "</phone>" +
                            "<otpCode>000</otpCode>" +
                            "<codeword>str1024</codeword>" +
                            "<deviceInfo>" +
                                "<dateOfInstallation>" + date + "</dateOfInstallation>" +
                                "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                                "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" +
                                "<operatingSystem>ANDROID</operatingSystem>" +
                                "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" +
                                "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" +
                                "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" +
                            "</deviceInfo>" +
                        "</ns3:updateRequest>";

                    // If this call does not throw, result stays "" and counts as success; a thrown
                    // exception's message becomes the result and may be null.
                    CitizenUtils.updateCitizen(getActivity(), iin, msisdn, requestString, token);
                } catch (Exception e) {
                    result = e.getMessage();
                }
            } else {
                result = "0";
            }
            return result;
        }

        protected void handleUpdateResult(String result) {
            // An empty string means success and moves on to step 9 with the profile and avatar
            // loaded earlier.
            if (result != null && result.equals("")) {
                Log.e("", "Updated Citizen RegistrationId");
                ((ActivationActivity) getActivity()).goToStep(9, mPersonProfile, mAvatarBitmap);
            } else {
                Log.e("", "Error in updating Citizen RegistrationId: " + result);
                // Numeric results are checked further: "0" shows the network dialog and, for
                // example, "500" shows a server fault; null and non-numeric messages also show a
                // server fault.
                if (result != null && result.matches("-?\\d+(\\.\\d+)?")) {
                    if(Integer.parseInt(result) == 0){
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    }else{
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                } else {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                }
            }
        }
    }
}
