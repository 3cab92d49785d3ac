/*
 * Drives sign-in with a digital-signature certificate file during account activation. The user
 * picks a certificate file through a chooser that the parent fragment starts once storage
 * permissions are held, then types its password and accepts the agreement; validateForm enables
 * the sign button only when both are present. Signing chains asynchronous steps: the certificate
 * is opened and checked locally, the server is asked for XML to sign, a background task signs it
 * and exchanges it for a login, and on success citizen info, avatar and profile are fetched in
 * turn before the activity is told which step to show. Failures along the chain call
 * isLoading(false) so the form can be used again, and most of them show an error dialog.
 */
package kz.fentabex.egov.mgov.fragment.activation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.fragment.FileChooser;
import kz.fentabex.egov.mgov.fragment.FileChooserActivation;
import kz.fentabex.egov.mgov.fragment.UserAgreementDialogFragment;
import kz.fentabex.egov.mgov.logic.SsoData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.logic.activation.AccountData;
import kz.fentabex.egov.mgov.model.Certificate;
import kz.fentabex.egov.mgov.model.CitizenError;
import kz.fentabex.egov.mgov.model.CitizenInfo;
import kz.fentabex.egov.mgov.model.CurrentUser;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.Update;
import kz.fentabex.egov.mgov.model.activation.Login;
import kz.fentabex.egov.mgov.services.SSOService;
import kz.fentabex.egov.mgov.utils.CertificateUtils;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SSOUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TextWatcher for the password field and as the click listener for the two buttons,
 * the certificate name and the agreement text. The code casts its parent fragment to
 * LoginCertificateSwitcherFragment in isLoading and its host to ActivationActivity in the
 * callbacks, so it only works inside those two.
 */
public class EDSFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    /**
     * Request code for the certificate chooser. openEds starts the chooser from the parent
     * fragment, so the result is delivered to the parent's onActivityResult rather than to this
     * fragment, and the chosen path then has to come in through setFile.
     */
    public static final int GET_CERTIFICATE = 1;

    private ButtonLoginWithLoader mButtonGetCertificate;
    private ButtonLoginWithLoader mSignWithEDS;
    /**
     * Chosen certificate file. It is null until setFile runs and is set back to null in onStop;
     * while it is null, a click on the sign button does nothing.
     */
    private File mCertificateFile;
    private EditText mCertificatePassword;
    private TextView mTextViewCertificateName;
    /**
     * Host activity captured in onAttach. Most network callbacks use this field instead of
     * getActivity() and cast it to ActivationActivity to record statistics and change steps.
     */
    private Activity mContext;
    private CheckBox mUserAgreementCheckBox;
    private TextView mUserAgreementTextView;
    /**
     * Profile filled by GetPersonProfile and passed to goToStep(9, ...) together with
     * mAvatarBitmap.
     */
    private PersonProfile mPersonProfile;
    /**
     * Last signing task that was started, kept so onStop can cancel it while it is still running.
     */
    private  GetTokenByCertificateAsyncTask mGetTokenByCertificateAsyncTask;



    public static EDSFragment newInstance() {
        return new EDSFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_in_with_eds, container, false);

        mButtonGetCertificate = (ButtonLoginWithLoader) rootView.findViewById(R.id.buttonGetCertificate);
        mButtonGetCertificate.setOnClickListener(this);

        mSignWithEDS = (ButtonLoginWithLoader) rootView.findViewById(R.id.buttonSignWithEDS);
        mSignWithEDS.setOnClickListener(this);

        mCertificatePassword = (EditText) rootView.findViewById(R.id.editTextCertificatePassword);
        mTextViewCertificateName = (TextView) rootView.findViewById(R.id.textViewCertificateName);
        mTextViewCertificateName.setOnClickListener(this);
        mUserAgreementCheckBox = (CheckBox) rootView.findViewById(R.id.user_agreement_checkbox);
        mUserAgreementTextView = (TextView) rootView.findViewById(R.id.user_agreement_text);
        // The underline covers the whole string, from index 0 to its length; a click on this text
        // opens the agreement dialog through onClick.
        SpannableString spanString = new SpannableString(getString(R.string.title_activation_user_agreement_underlined));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mUserAgreementTextView.setText(spanString);
        mUserAgreementTextView.setOnClickListener(this);
        // A change to the checkbox runs validateForm again, so the sign button follows both the
        // password and the agreement state.
        mUserAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateForm();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For a registered user with a saved certificate path, the file is restored and the
        // agreement is pre-checked. The code calls equals on the returned path, so it needs a
        // non-null value here.
        String certificatePath = SharedPreferencesUtils.getCertificatePath(getActivity());

        if (SharedPreferencesUtils.isRegistered(getActivity()) && !certificatePath.equals("")) {
            setFile(certificatePath);
            // Checking the box fires the listener and runs validateForm. setFile has just cleared
            // the password, so the sign button stays disabled until the user types one.
            mUserAgreementCheckBox.setChecked(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The watcher is attached only while the fragment is started and is removed in onStop, so
        // password edits run validateForm only during that time.
        if (mCertificatePassword != null)
            mCertificatePassword.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        mCertificatePassword.removeTextChangedListener(this);
        // A running signing task is cancelled with interruption allowed, and the loading state is
        // turned off so the form is not left locked. A cancelled AsyncTask does not run
        // onPostExecute, so handleLoginResult is skipped.
        if (mGetTokenByCertificateAsyncTask!=null &&
                mGetTokenByCertificateAsyncTask.getStatus()== AsyncTask.Status.RUNNING){
            mGetTokenByCertificateAsyncTask.cancel(true);
            isLoading(false);
        }

        //Clear all passwords when exit.
        certificatePassword = "";
        iin = "";
        xmlToSign = "";
        mCertificateFile = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSignWithEDS:
                // The sign button is enabled by validateForm without looking at the file, so this
                // guard is what stops a typed password from being used without a chosen
                // certificate.
                if (mCertificateFile != null) {
                    buildCertificate();
                }
                break;
            case R.id.buttonGetCertificate:
            // The pick button and the file name label both open the chooser. Read and write
            // storage permissions must both be granted; otherwise both are requested with code
            // 101, and onRequestPermissionsResult opens the chooser if they are granted.
            case R.id.textViewCertificateName:
                // start custom file chooser
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    openEds();
                else
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                break;

            case R.id.user_agreement_text:
                UserAgreementDialogFragment.start(getActivity().getSupportFragmentManager());
                break;
        }
    }

    private void openEds() {
        Intent intent = new Intent(getActivity(), FileChooserActivation.class);
        intent.putExtra(FileChooser.EXTRA_MESSAGE, R.string.choose_certificate_file);
        // Started through the parent fragment so that its onActivityResult receives
        // GET_CERTIFICATE.
        getParentFragment().startActivityForResult(intent, GET_CERTIFICATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current permission state instead of grantResults, so the chooser opens only
        // when both permissions are held after the dialog. If either is denied nothing happens,
        // and the user can tap again.
        if (requestCode == 101 && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            openEds();
    }

    /**
     * Switches the form between busy and idle. While busy, the sign button shows its loader, the
     * password field, pick button and name label are disabled, and the parent switcher gets the
     * same flag through blockSlide.
     */
    private void isLoading(boolean b) {
        mSignWithEDS.toggleLoader(b);
        mCertificatePassword.setEnabled(!b);
        mButtonGetCertificate.setEnabled(!b);
        mTextViewCertificateName.setEnabled(!b);

        ((LoginCertificateSwitcherFragment) getParentFragment()).blockSlide(b);
    }

    /**
     * Values for the current signing attempt. authenticate writes them on the worker thread and
     * onStop clears them; handleLoginResult reads iin and stores it after a successful login.
     */
    String certificatePassword;
    String iin;
    String xmlToSign;

    /**
     * First half of sign-in: opens the certificate with the typed password, checks it locally,
     * then asks the server for the XML to sign. The guest flag and the EDS sign-in process are
     * written before any check, so they stay set even when the certificate is rejected.
     */
    private void buildCertificate() {
        isLoading(true);

        SharedPreferencesUtils.setLoggedAsGuest(getActivity(), false);
        SharedPreferencesUtils.setSignInProcess(getActivity(), ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS);
        final Certificate certificate = CertificateUtils.getCertificateData(getActivity(), mCertificateFile.getAbsolutePath(), mCertificatePassword.getText().toString());
        // A null result ends the attempt with only the loader stopped; no dialog is shown here.
        if (certificate == null) {
            isLoading(false);
            return;
        }

        // A certificate that fails the X.509 check stops the attempt with the invalid-certificate
        // dialog before any network request is made.
        if (!certificate.isValid509Certificate()) {
            isLoading(false);
            CustomDialog customDialog = new CustomDialog(getActivity(), 2);
            customDialog.setTitle(R.string.title_alert);
            customDialog.setMessage(R.string.invalid_certificate);
            customDialog.show();
            return;
        }

        // On a registered device the certificate's IIN must match the stored IIN; a mismatch ends
        // the attempt with the different-user dialog. Unregistered devices skip this check.
        if (SharedPreferencesUtils.isRegistered(getActivity())) {
            if (!certificate.checkIIN(SharedPreferencesUtils.getIin(getActivity()))) {
                isLoading(false);
                CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                customDialog.setTitle(R.string.title_alert);
                customDialog.setMessage(R.string.invalid_certificated_for_different_user);
                customDialog.show();
                return;
            }
        }

        // On success the body holds the XML to sign, which is passed with the certificate's
        // subject IIN to GetTokenByCertificate. Exceptions other than JSONException are only
        // printed and leave the loading state unchanged.
        Response.Listener<String> callback = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The response must be JSON with an "xml" field. Parse errors stop the
                    // loader and show a server fault.
                    JSONObject object = new JSONObject(s);
                    String xmlToSign = object.getString("xml");
                    GetTokenByCertificate(certificate.getSubjectIIN(), xmlToSign);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    isLoading(false);
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault), mContext);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };

        // On a network failure: stop the loader, record a failed attempt for the stored IIN, then
        // let GlobalUtils.handleHttpError report it. The recorded message is the error's own
        // message if there is one, otherwise the HTTP status as text. For example, a 500 response
        // with no message records "500", and with neither the generic sentence is recorded. The
        // same block is repeated in every later request of the chain.
        Response.ErrorListener errorCalback = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading(false);
                String errorString = "An unspecified error has occurred.";
                if (error != null && error.networkResponse != null)
                    errorString = Integer.toString(error.networkResponse.statusCode);

                String errorMessage = error.getMessage() != null ? error.getMessage().toString() : errorString;
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext,
                        SharedPreferencesUtils.getIin(mContext), false, errorMessage);
                GlobalUtils.handleHttpError(mContext, error);
                return;
            }
        };

        // Asks for the XML using the subject IIN taken from the certificate, not the stored IIN.
        SsoData.requestXML(getActivity(), certificate.getSubjectIIN(), callback, errorCalback);

    }

    /**
     * Packs the password, IIN and XML into the task's varargs in the order authenticate reads
     * them, at indexes 0, 1 and 2. The password is read from the field again here; isLoading
     * disabled the field, so it still holds the value that buildCertificate used.
     */
    private void GetTokenByCertificate(String iin, String xmlToSign) {
        Constants.logMessage("GetTokenByCertificate " + iin + " " + xmlToSign);
        String[] params = {mCertificatePassword.getText().toString(), iin, xmlToSign};

        mGetTokenByCertificateAsyncTask = new GetTokenByCertificateAsyncTask();
        mGetTokenByCertificateAsyncTask.execute(params);
    }

    /**
     * Signs on a background thread and hands the Login back on the UI thread; null means that
     * signing or the exchange threw.
     */
    private class GetTokenByCertificateAsyncTask extends AsyncTask<String, Void, Login> {
        @Override
        protected Login doInBackground(String[] params) {
           return authenticate(params);
        }

        @Override
        protected void onPostExecute(Login result) {
            handleLoginResult(result);
        }

        /**
         * Runs on the worker thread. It signs the server's XML with the chosen file and password,
         * then passes the signed XML to SSOUtils.buildCertificate to get a Login. Any exception is
         * logged, recorded as a failed attempt through the activity, and turned into a null
         * result.
         */
        protected Login authenticate(String[] params)
        {
            Constants.logMessage("GetTokenByCertificateAsyncTask doInBackground");
            Login login;
            certificatePassword = params[0];
            iin = params[1];
            xmlToSign = params[2];
            String signedXml;
            try
            {
                signedXml = GlobalUtils.signXML(xmlToSign, mCertificateFile.getAbsolutePath(), certificatePassword);
                Constants.logMessage("signedXml " + signedXml);
                login = SSOUtils.buildCertificate(getActivity(), signedXml);
            } catch (Exception e) {
                Constants.logMessage("GetTokenByCertificateAsyncTask Exception " + e.getMessage());
                e.printStackTrace();
                ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(),
                        SharedPreferencesUtils.getIin(getActivity()), false, e.getMessage()
                );
                login = null;
            }

            return login;
        }

        /**
         * Runs on the UI thread. Code 100 stores the ticket, level and IIN, starts the SSO service
         * and begins the GetInfoByIIN chain with the loader still on, because that chain picks the
         * next step. Other codes become dialogs: BAD_REQUEST, FORBIDDEN, 2000 or 1000 (timeout
         * message), and anything else or a null login (server fault). Each of these stops the
         * loader.
         */
        protected void handleLoginResult(Login login)
        {
            if (login != null) {
                if (login.code == 100) {
                    SharedPreferencesUtils.setToken(getActivity(), login.ticket);
                    SharedPreferencesUtils.setLevel(getActivity(), login.lvl);
                    SharedPreferencesUtils.setIin(getActivity(), iin);
                    SSOService.StartSSOService(getActivity());
                    GetInfoByIIN();

                    // When the level string equals "7", a sync of all sections also starts; its
                    // result is only printed and does not affect navigation.
                    if ("7".equals(login.lvl)){
                        System.out.println("=====================>      enter by EDS    <==================");
                        // The fully qualified name selects logic.AccountData, not the imported
                        // logic.activation.AccountData that the other requests use.
                        kz.fentabex.egov.mgov.logic.AccountData.requestForUpdateAllSections(getActivity(), new Response.Listener<ResponseInfo>() {
                            @Override
                            public void onResponse(ResponseInfo response) {
                                System.out.println("synced all sections successfully");
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println("Error while run sync all section "+error.getMessage());
                            }
                        });
                    }

                } else {
                    if (login.code == Constants.BAD_REQUEST) {
                        isLoading(false);
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.could_not_make_request), getActivity());
                    } else if (login.code == Constants.FORBIDDEN) {
                        isLoading(false);
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.token_expired_403), getActivity());
                    } else if (login.code == 2000 || login.code == 1000) {
                        isLoading(false);
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                    } else {
                        isLoading(false);
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                }
            } else {
                isLoading(false);
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
            }
        }
    }

    /**
     * Loads citizen info for the IIN that handleLoginResult has just stored and copies it into
     * preferences. A missing deviceInfo gives installation date 0, and a missing confirmationInfo
     * gives not confirmed. A non-null result continues to GetAvatar with the device appId, or with
     * null when there is no device info.
     */
    private void GetInfoByIIN() {
        AccountData.GetInfoByIIN(getActivity(), SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<CitizenInfo>() {
            @Override
            public void onResponse(CitizenInfo citizenInfo) {
                if (citizenInfo != null) {
                    SharedPreferencesUtils.setMsisdn(mContext, citizenInfo.msisdn);
                    SharedPreferencesUtils.setPhoneNumber(mContext, citizenInfo.msisdn);
                    SharedPreferencesUtils.setEnabled(mContext, citizenInfo.isEnabled);
                    if (citizenInfo.deviceInfo != null)
                        SharedPreferencesUtils.setInstalationDate(mContext, citizenInfo.deviceInfo.dateOfInstallation);
                    else
                        SharedPreferencesUtils.setInstalationDate(mContext, 0L);

                    SharedPreferencesUtils.setIsExists(mContext, citizenInfo.isExists);

                    if (citizenInfo.confirmationInfo != null) {
                        SharedPreferencesUtils.setisConfirmed(mContext, citizenInfo.confirmationInfo.isConfirmed);
                    } else {
                        SharedPreferencesUtils.setisConfirmed(mContext, false);
                    }

                    if (citizenInfo.deviceInfo != null)
                        GetAvatar(citizenInfo.deviceInfo.appId);
                    else
                        GetAvatar(null);
                } else {
                    // No citizen record: every stored field is reset to its empty value and the
                    // avatar and profile requests are skipped. Step 9 then gets whatever
                    // mPersonProfile and mAvatarBitmap hold at that moment.
                    SharedPreferencesUtils.setMsisdn(mContext, null);
                    SharedPreferencesUtils.setPhoneNumber(mContext, null);
                    SharedPreferencesUtils.setEnabled(mContext, false);
                    SharedPreferencesUtils.setInstalationDate(mContext, 0L);
                    SharedPreferencesUtils.setIsExists(mContext, false);
                    SharedPreferencesUtils.setisConfirmed(mContext, false);

                    ((ActivationActivity)getActivity()).goToStep(9, mPersonProfile, mAvatarBitmap);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading(false);
                String errorString = "An unspecified error has occurred.";
                if (error != null && error.networkResponse != null)
                    errorString = Integer.toString(error.networkResponse.statusCode);

                String errorMessage = error.getMessage() != null ? error.getMessage().toString() : errorString;
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext,
                        SharedPreferencesUtils.getIin(mContext), false, errorMessage);
                GlobalUtils.handleHttpError(mContext, error);
                return;
            }
        });
    }

    private Bitmap mAvatarBitmap;

    /**
     * Fetches the avatar. A null bitmap leaves the earlier mAvatarBitmap in place, and in either
     * case appId is passed on to GetPersonProfile for its comparison.
     */
    private void GetAvatar(final String appId) {
        AccountData.GetAvatarBitmap(getActivity(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (bitmap != null)
                    mAvatarBitmap = bitmap;

                GetPersonProfile(appId);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading(false);
                String errorString = "An unspecified error has occurred.";
                if (error != null && error.networkResponse != null)
                    errorString = Integer.toString(error.networkResponse.statusCode);

                String errorMessage = error.getMessage() != null ? error.getMessage().toString() : errorString;
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext,
                        SharedPreferencesUtils.getIin(mContext), false, errorMessage);
                GlobalUtils.handleHttpError(mContext, error);
                return;
            }
        });
    }

    /**
     * Last request of the chain. A null profile stops with the unknown-error dialog, and missing
     * first or last names are stored as "".
     */
    private void GetPersonProfile(final String appId) {
        AccountData.GetPersonProfile(getActivity(), new Response.Listener<PersonProfile>() {
            @Override
            public void onResponse(PersonProfile personProfile) {
                if (personProfile == null) {
                    isLoading(false);
                    GlobalUtils.showErrorDialog(getString(R.string.unknownError), mContext);
                    return;
                }

                mPersonProfile = personProfile;

                String firstName = personProfile.profileInfo.firstname;
                String lastName = personProfile.profileInfo.lastname;
                SharedPreferencesUtils.setFirstName(mContext, firstName != null ? firstName : "");
                SharedPreferencesUtils.setLastName(mContext, lastName != null ? lastName : "");

                // An unregistered device goes to step 3. A registered device goes to step 9 when
                // the stored push registration id equals the server's appId; otherwise the server
                // record is first updated with getXML. A null appId, as passed when there was no
                // device info, is not equal to a non-null stored id and so takes the update path.
                if (SharedPreferencesUtils.isRegistered(mContext)) {
                    String pushId = SharedPreferencesUtils.getPushRegistrationId(mContext);
                    if (pushId.equals(appId))
                        ((ActivationActivity) mContext).goToStep(9, mPersonProfile, mAvatarBitmap);
                    else
                        UpdateCititzen(SharedPreferencesUtils.getIin(mContext),
                                SharedPreferencesUtils.getMsisdn(mContext),
                                getXML());
                } else
                    ((ActivationActivity) mContext).goToStep(3);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading(false);
                String errorString = "An unspecified error has occurred.";
                if (error != null && error.networkResponse != null)
                    errorString = Integer.toString(error.networkResponse.statusCode);

                String errorMessage = error.getMessage() != null ? error.getMessage().toString() : errorString;
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext,
                        SharedPreferencesUtils.getIin(mContext), false, errorMessage);
                GlobalUtils.handleHttpError(mContext, error);
                return;
            }
        });
    }

    /**
     * Uses the confirmation flag that GetInfoByIIN stored from confirmationInfo.
     */
    private void GoToNextStep() {
        if (SharedPreferencesUtils.isConfirmed(getActivity())) {
            // Confirmed citizen: go to step 6.
            ((ActivationActivity) getActivity()).goToStep(6);
        } else {
            // Not confirmed: go to step 3.
            ((ActivationActivity) getActivity()).goToStep(3);
        }
    }

    /**
     * Sends the update request built by getXML. An Update response goes straight to step 9; any
     * other response is cast to CitizenError, whose error flag chooses between step 9 and the
     * server-fault dialog.
     */
    private void UpdateCititzen(String iin, String msisdn, String xml) {
        AccountData.UpdateCitizenInfo(getActivity(), iin, msisdn, xml, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                if (object instanceof Update) {
                    ((ActivationActivity) mContext).goToStep(9, mPersonProfile, mAvatarBitmap);
                    return;
                }

                CitizenError citizenError = (CitizenError) object;
                if (!citizenError.error) {
                    ((ActivationActivity) mContext).goToStep(9, mPersonProfile, mAvatarBitmap);
                } else {
                    isLoading(false);
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault), mContext);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading(false);
                String errorString = "An unspecified error has occurred.";
                if (error != null && error.networkResponse != null)
                    errorString = Integer.toString(error.networkResponse.statusCode);

                String errorMessage = error.getMessage() != null ? error.getMessage().toString() : errorString;
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext,
                        SharedPreferencesUtils.getIin(mContext), false, errorMessage);
                GlobalUtils.handleHttpError(mContext, error);
                return;
            }
        });
    }

    /**
     * Builds the update request by joining strings from stored values: IIN, msisdn, installation
     * date, push registration id as appId, IMEI, OS version and the two channel flags. otpCode and
     * codeword are fixed literals.
     */
    private String getXML() {
        // The pattern is yyyy-MM-dd in the default time zone, so a stored 0 becomes 1970-01-01 in
        // UTC but 1969-12-31 in zones west of UTC.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long mSqlInDate = SharedPreferencesUtils.getInstalationDate(getActivity());
        String installtionDate = dateFormatter.format(mSqlInDate);
        String updataRequestObj = "<ns3:updateRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" " +
                "xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                "<iin>" + SharedPreferencesUtils.getIin(getActivity()) + "</iin>" +
                "<phone>" + SharedPreferencesUtils.getMsisdn(getActivity()) + "</phone>" +
                "<otpCode>000</otpCode>" +
                "<codeword>str1024</codeword>" +
                "<deviceInfo>" +
                "<dateOfInstallation>" + installtionDate + "</dateOfInstallation>" +
                "<appId>" +
                SharedPreferencesUtils.getPushRegistrationId(getActivity()) +
                "</appId>" +
                "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" +
                "<operatingSystem>ANDROID</operatingSystem>" +
                "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" +
                "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" +
                "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" +
                "</deviceInfo>" +
                "</ns3:updateRequest>";


        return updataRequestObj;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only this watcher callback does anything; every edit runs validateForm again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        validateForm();
    }

    /**
     * The sign button is enabled when the password is non-empty and the agreement is checked; a
     * single space counts as non-empty. The chosen file is not checked here; onClick guards that.
     */
    private void validateForm() {
        boolean isFormValid = !mCertificatePassword.getText().toString().isEmpty() && mUserAgreementCheckBox.isChecked();
        mSignWithEDS.setEnabled(isFormValid);
    }

    /**
     * Without a loaded profile, fetches the current user status and splits fullName on spaces,
     * using word 0 as the last name and word 1 as the first name. For example, "A B C" stores last
     * name A and first name B. Both branches stop the loader and go to step 3.
     */
    private void nextStep() {
        if (mPersonProfile == null) {
            UserData.getCurrentUserStatus(getActivity(), new Response.Listener<CurrentUser>() {
                @Override
                public void onResponse(CurrentUser response) {
                    String[] fullNameArr = response.fullName.split(" ");
                    SharedPreferencesUtils.setFirstName(getActivity(), fullNameArr[1]);
                    SharedPreferencesUtils.setLastName(getActivity(), fullNameArr[0]);

                    mSignWithEDS.toggleLoader(false);
                    ((ActivationActivity) getActivity()).goToStep(3);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mSignWithEDS.toggleLoader(false);
                    changeViewsState(true);
                    GlobalUtils.handleHttpError(getActivity(), error);
                    return;
                }
            });
        } else {
            mSignWithEDS.toggleLoader(false);
            changeViewsState(true);
            mSignWithEDS.toggleLoader(false);
            ((ActivationActivity) getActivity()).goToStep(3);
        }
    }

    /**
     * Enables or disables the sign button, name label and password field together. Unlike
     * isLoading, it does not touch the pick button or the parent's sliding.
     */
    private void changeViewsState(boolean enabled) {
        mSignWithEDS.setEnabled(enabled);
        mTextViewCertificateName.setEnabled(enabled);
        mCertificatePassword.setEnabled(enabled);
    }

    /**
     * Set the certificate file picked by the file chooser
     *
     * @param filePath certificate file path
     */
    public void setFile(String filePath) {

        // An empty or null path is ignored, and any earlier file is kept.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // The field is replaced before the existence check, so a path that does not exist still
        // becomes the current file while the views stay unchanged.
        mCertificateFile = new File(filePath);
        if (mCertificateFile.exists()) {
            if (mCertificateFile.getName() != null) {
                mTextViewCertificateName.setText(mCertificateFile.getName());
                mTextViewCertificateName.setVisibility(View.VISIBLE);
                mButtonGetCertificate.setVisibility(View.GONE);
                // Clearing the password stops an earlier password from carrying over to a new
                // file. If the watcher is attached, this runs validateForm and disables the sign
                // button.
                mCertificatePassword.setText("");
                mCertificatePassword.setEnabled(true);
                mCertificatePassword.requestFocus();
            }
        }
    }
}
