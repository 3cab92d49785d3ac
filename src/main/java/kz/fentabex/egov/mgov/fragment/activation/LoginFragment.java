/*
 * Drives sign-in by IIN and password: the login button is enabled only for well-formed input with
 * the agreement checked, and tapping it starts a chain of Volley requests in which each success
 * callback starts the next. A token request stores the ticket, level and IIN in shared
 * preferences. Citizen info is then read by that stored IIN, followed by the avatar and the person
 * profile. A citizen update is sent first when the stored push registration id differs from the
 * appId the server returned. The avatar bitmap and profile are held in fields so the final
 * hand-off to step 9 can pass both, and each request failure unlocks the form, records statistics
 * and passes the error to the shared HTTP error handler.
 */
package kz.fentabex.egov.mgov.fragment.activation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.fragment.UserAgreementDialogFragment;
import kz.fentabex.egov.mgov.logic.activation.AccountData;
import kz.fentabex.egov.mgov.model.CitizenError;
import kz.fentabex.egov.mgov.model.CitizenInfo;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.Update;
import kz.fentabex.egov.mgov.model.activation.Avatar;
import kz.fentabex.egov.mgov.model.activation.Login;
import kz.fentabex.egov.mgov.services.SSOService;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * Listens for clicks on the login button and on the user agreement text; the forgot-password link
 * has its own listener.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private CheckBox mUserAgreementCheckBox;
    private TextView mUserAgreementTextView;

    private EditText mEditTextIIN;
    private EditText mEditTextPass;
    private ButtonLoginWithLoader mLoginButton;
    private TextView mForgotPassword;

    /**
     * Saved in onAttach so the error callbacks can cast it to ActivationActivity when recording
     * statistics.
     */
    private Activity mContext;
    /**
     * Set only when the avatar response carries code 100; otherwise it keeps its previous value,
     * which is null on a first attempt, and goes to step 9 as is.
     */
    private Bitmap mAvatarBitmap;
    /**
     * Written by the profile callback and read when moving to step 9, either directly or after the
     * citizen update succeeds.
     */
    private PersonProfile mPersonProfile;

    /**
     * Created once per view and attached or detached with the lifecycle, so the same instances
     * must be passed to add and remove.
     */
    private MyCustomTextWatcher mIINTextWatcher;
    private MyCustomTextWatcher mPassTextWatcher;
    /**
     * Shown as the right compound drawable while a field has text; the touch listener treats its
     * intrinsic width as the tap zone for clearing.
     */
    private Drawable closeDrawable;
    private int gcmNotificationId = 0;
    private String gcmNotificationType;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login_by_login, container, false);

        mEditTextIIN = (EditText) rootView.findViewById(R.id.username);
        mEditTextPass = (EditText) rootView.findViewById(R.id.pass);
        mLoginButton = (ButtonLoginWithLoader) rootView.findViewById(R.id.login);
        mLoginButton.setOnClickListener(this);

        mUserAgreementCheckBox = (CheckBox) rootView.findViewById(R.id.user_agreement_checkbox);
        mUserAgreementTextView = (TextView) rootView.findViewById(R.id.user_agreement_text);

        // The whole agreement caption is underlined and made clickable below, so it opens the
        // agreement dialog.
        SpannableString spanString = new SpannableString(getString(R.string.title_activation_user_agreement_underlined));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mUserAgreementTextView.setText(spanString);

        mUserAgreementTextView.setOnClickListener(this);

        closeDrawable = getResources().getDrawable(R.drawable.close);
        closeDrawable.setBounds(0, 0, closeDrawable.getIntrinsicWidth(), closeDrawable.getIntrinsicHeight());

        // One shared listener serves both fields; it tells them apart by comparing the view with
        // mEditTextIIN.
        mEditTextIIN.setOnTouchListener(mOnTouchListener);
        mEditTextPass.setOnTouchListener(mOnTouchListener);

        mForgotPassword = (TextView) rootView.findViewById(R.id.forgot_password);

        // Forgot password hands control to the activation activity's step 8.
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivationActivity) getActivity()).goToStep(8);
            }
        });

        mIINTextWatcher = new MyCustomTextWatcher(mEditTextIIN);
        mPassTextWatcher = new MyCustomTextWatcher(mEditTextPass);

        // Toggling the agreement re-runs validation, because it is one of the three conditions for
        // enabling login.
        mUserAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                validate();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For a registered user the IIN is prefilled from preferences and hidden. This runs before
        // onResume attaches the watchers, so this setText does not trigger validation or icon
        // updates.
        if (SharedPreferencesUtils.isRegistered(getActivity())) {
            mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
            mEditTextIIN.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watchers are active only between onResume and onStop, so text set while they are
        // detached changes neither the icons nor the button state.
        mEditTextIIN.addTextChangedListener(mIINTextWatcher);
        mEditTextPass.addTextChangedListener(mPassTextWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        mEditTextIIN.removeTextChangedListener(mIINTextWatcher);
        mEditTextPass.removeTextChangedListener(mPassTextWatcher);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login:
                StartLogin();
                break;
            case R.id.user_agreement_text:
                UserAgreementDialogFragment.start(getActivity().getSupportFragmentManager());
                break;
        }
    }

    /**
     * Locks or unlocks the form during a request. The parent fragment must be a
     * LoginCertificateSwitcherFragment, or the cast throws; sliding there is blocked while
     * loading.
     */
    private void isLoading(boolean isLoding) {
        mLoginButton.toggleLoader(isLoding);
        mEditTextIIN.setEnabled(!isLoding);
        mEditTextPass.setEnabled(!isLoding);
        ((LoginCertificateSwitcherFragment) getParentFragment()).blockSlide(isLoding);
    }

    private void StartLogin() {

        // The form stays locked through the whole success chain; only the error paths, a failed
        // token response and a null avatar responseInfo leave it in a defined state.
        isLoading(true);
        SharedPreferencesUtils.setLoggedAsGuest(getActivity(), false);
        SharedPreferencesUtils.setSignInProcess(getActivity(), ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN);

        // The IIN is trimmed before sending, while the password is sent exactly as typed.
        AccountData.GetToken(getActivity(), mEditTextIIN.getText().toString().trim(), mEditTextPass.getText().toString()
                , new Response.Listener<Login>() {
                    @Override
                    public void onResponse(Login login) {

                        // Only code 100 stores the credentials and continues the chain. Any other
                        // code unlocks the form and shows a dialog.
                        if (login.code == 100) {
                            SharedPreferencesUtils.setToken(getActivity(), login.ticket);
                            SharedPreferencesUtils.setLevel(getActivity(), login.lvl);
                            // Stored before GetInfoByIIN runs, because that method reads the IIN
                            // back from preferences.
                            SharedPreferencesUtils.setIin(getActivity(), mEditTextIIN.getText().toString());
                            // The SSO service gets the application context, so it does not hold on
                            // to this activity.
                            SSOService.StartSSOService(getActivity().getApplicationContext());
                            GetInfoByIIN();
                        } else {
                            isLoading(false);
                            CustomDialog dialog = new CustomDialog(getActivity(), 2);
                            dialog.setTitle(R.string.error_no_docs);
                            // Code 104 gets a localized invalid IIN or password message; other
                            // codes show the server's own message text.
                            if (login.code == 104) {
                                dialog.setMessage(getActivity().getString(R.string.invalid_pass_or_iin));
                            } else {
                                dialog.setMessage(login.message);
                            }
                            dialog.show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError volleyError) {
                        isLoading(false);
                        // Fallback text, used when there is neither a network response nor an
                        // error message.
                        String statusCode = "An unspecified error has occurred.";

                        if (volleyError != null && volleyError.networkResponse != null) {
                            statusCode = Integer.toString(volleyError.networkResponse.statusCode);
                        }

                        // The error message takes priority over the status code. For example, a
                        // 401 response with no message yields "401".
                        String exString = volleyError.getMessage() != null ? volleyError.getMessage().toString() : statusCode;

                        //saving statistics info
                        ((ActivationActivity) mContext).saveStatisticsInformation(mContext, mEditTextIIN.getText().toString(), false, exString);

                        // Showing the error to the user is left to the shared handler.
                        GlobalUtils.handleHttpError(getActivity(), volleyError);
                    }
                });
    }

    /**
     * Fetches citizen info for the IIN stored during login, so it must only be called after the
     * token response has saved it.
     */
    private void GetInfoByIIN() {

        AccountData.GetInfoByIIN(getActivity(), SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<CitizenInfo>() {
                    @Override
                    public void onResponse(CitizenInfo citizenInfo) {

                        // Skips everything when the fragment is no longer attached, since every
                        // step below needs the activity.
                        if (getActivity() != null) {
                            if (citizenInfo != null) {
                                // A missing msisdn is stored as an empty string in both the msisdn
                                // and phone number entries.
                                SharedPreferencesUtils.setMsisdn(getActivity(), citizenInfo.msisdn != null ? citizenInfo.msisdn : "");
                                SharedPreferencesUtils.setPhoneNumber(getActivity(), citizenInfo.msisdn != null ? citizenInfo.msisdn : "");
                                SharedPreferencesUtils.setEnabled(getActivity(), citizenInfo.isEnabled);
                                // Without device info the installation date is stored as 0, which
                                // getXML later formats as the epoch day.
                                if (citizenInfo.deviceInfo != null)
                                    SharedPreferencesUtils.setInstalationDate(getActivity(),
                                            citizenInfo.deviceInfo.dateOfInstallation);
                                else
                                    SharedPreferencesUtils.setInstalationDate(getActivity(), 0L);
                                SharedPreferencesUtils.setIsExists(getActivity(), citizenInfo.isExists);
                                if (citizenInfo.confirmationInfo != null)
                                    SharedPreferencesUtils.setisConfirmed(getActivity(), citizenInfo.confirmationInfo.isConfirmed);
                                else
                                    SharedPreferencesUtils.setisConfirmed(getActivity(), false);
                                // The server's appId is forwarded through the avatar request to
                                // the profile step, where it is compared with the local push
                                // registration id.
                                if (citizenInfo.deviceInfo != null)
                                    GetAvatar(citizenInfo.deviceInfo.appId);
                                else
                                    GetAvatar(null);
                            } else {
                                // With no citizen record, every stored field is reset and the flow
                                // moves to the phone number step instead of loading the avatar.
                                SharedPreferencesUtils.setMsisdn(getActivity(), null);
                                SharedPreferencesUtils.setPhoneNumber(getActivity(), null);
                                SharedPreferencesUtils.setEnabled(getActivity(), false);
                                SharedPreferencesUtils.setInstalationDate(getActivity(), 0L);
                                SharedPreferencesUtils.setIsExists(getActivity(), false);
                                SharedPreferencesUtils.setisConfirmed(getActivity(), false);

                                GoToPhoneNumber();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError volleyError) {
                        // Handled the same way as a token request failure: unlock, record
                        // statistics, then delegate.
                        isLoading(false);
                        String statusCode = "An unspecified error has occurred.";

                        if (volleyError != null && volleyError.networkResponse != null) {
                            statusCode = Integer.toString(volleyError.networkResponse.statusCode);
                        }

                        String exString = volleyError.getMessage() != null ? volleyError.getMessage().toString() : statusCode;

                        //saving statistics info
                        ((ActivationActivity) mContext).saveStatisticsInformation(mContext, mEditTextIIN.getText().toString(), false, exString);

                        GlobalUtils.handleHttpError(getActivity(), volleyError);
                    }
                });
    }

    /**
     * Builds the updateRequest XML from values already held in preferences, inserting each value
     * as raw text between the tags.
     */
    private String getXML() {

        // Formatted in the device's default locale and time zone; a stored 0 gives 1970-01-01 in a
        // UTC zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        StringBuilder xmlString = new StringBuilder();

        xmlString.append("<ns3:updateRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                "<iin>" + SharedPreferencesUtils.getIin(getActivity()) + "</iin>" +
                "<phone>" + SharedPreferencesUtils.getMsisdn(getActivity()) + "</phone>" +
                "<otpCode>000</otpCode>" +
                "<codeword>str1024</codeword>" +
                "<deviceInfo>" +
                "<dateOfInstallation>" + df.format((new Date(SharedPreferencesUtils.getInstalationDate(getActivity())))) + "</dateOfInstallation>" +
                "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" +
                "<operatingSystem>ANDROID</operatingSystem>" +
                "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" +
                "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" +
                "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" +
                "</deviceInfo>" +
                "</ns3:updateRequest>");

        return xmlString.toString();
    }

    /**
     * Sends the XML update, then continues to step 9 with the cached profile and avatar.
     */
    private void UpdateCititzen(String iin, String phoneNumber, String xml) {
        AccountData.UpdateCitizenInfo(getActivity(), iin, phoneNumber, xml, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                // The response is either an Update or a CitizenError. Anything else reaching the
                // cast throws, and a CitizenError with error set causes no navigation.
                if (response instanceof Update || !((CitizenError) response).error) {
                    ((ActivationActivity) getActivity()).goToStep(9, mPersonProfile
                            , mAvatarBitmap);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                // Same failure handling as the other requests.
                isLoading(false);
                String statusCode = "An unspecified error has occurred.";

                if (volleyError != null && volleyError.networkResponse != null) {
                    statusCode = Integer.toString(volleyError.networkResponse.statusCode);
                }

                String exString = volleyError.getMessage() != null ? volleyError.getMessage().toString() : statusCode;

                //saving statistics info
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext, mEditTextIIN.getText().toString(), false, exString);

                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        });
    }

    /**
     * Loads the avatar, then always chains to the profile request, but only when responseInfo is
     * present.
     */
    private void GetAvatar(final String appId) {
        AccountData.GetAvatar(getActivity(), new Response.Listener<Avatar>() {
            @Override
            public void onResponse(Avatar response) {
                // A null responseInfo ends the chain here. A non-100 code skips decoding but still
                // continues, so step 9 may receive no bitmap.
                if (response.responseInfo != null) {
                    if (response.responseInfo.code == 100) {
                        // BitmapFactory returns null when the decoded bytes are not a valid image,
                        // so mAvatarBitmap can be null even after code 100.
                        byte[] decodedString = Base64.decode(response.imageBase64, Base64.DEFAULT);
                        mAvatarBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    }
                    GetPersonProfile(appId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                // Same failure handling as the other requests.
                isLoading(false);
                String statusCode = "An unspecified error has occurred.";

                if (volleyError != null && volleyError.networkResponse != null) {
                    statusCode = Integer.toString(volleyError.networkResponse.statusCode);
                }

                String exString = volleyError.getMessage() != null ? volleyError.getMessage().toString() : statusCode;

                //saving statistics info
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext, mEditTextIIN.getText().toString(), false, exString);

                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        });
    }

    /**
     * Final request of the chain; it decides where the activation flow goes next.
     */
    private void GetPersonProfile(final String appId) {

        AccountData.GetPersonProfile(getActivity(), new Response.Listener<PersonProfile>() {
            @Override
            public void onResponse(PersonProfile personProfile) {

                mPersonProfile = personProfile;
                // Assumes profileInfo is present; the first and last names are stored for use
                // elsewhere.
                SharedPreferencesUtils.setFirstName(getActivity(), personProfile.profileInfo.firstname);
                SharedPreferencesUtils.setLastName(getActivity(), personProfile.profileInfo.lastname);

                // Registered users whose push id matches the server's appId go straight to step 9.
                // A mismatch, including a null appId, first sends the update. Unregistered users
                // go to step 6.
                if (SharedPreferencesUtils.isRegistered(getActivity())) {
                    if (SharedPreferencesUtils.getPushRegistrationId(getActivity()).equals(appId)) {
                        ((ActivationActivity) getActivity()).goToStep(9,
                                mPersonProfile
                                , mAvatarBitmap);
                    } else {
                        UpdateCititzen(SharedPreferencesUtils.getIin(getActivity()), SharedPreferencesUtils.getMsisdn(getActivity()), getXML());
                    }
                } else {
                    ((ActivationActivity) getActivity()).goToStep(6);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                // Same failure handling as the other requests.
                isLoading(false);
                String statusCode = "An unspecified error has occurred.";

                if (volleyError != null && volleyError.networkResponse != null) {
                    statusCode = Integer.toString(volleyError.networkResponse.statusCode);
                }

                String exString = volleyError.getMessage() != null ? volleyError.getMessage().toString() : statusCode;

                //saving statistics info
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext, mEditTextIIN.getText().toString(), false, exString);

                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        });
    }

    private void validate() {

        // Needs a trimmed IIN of at least 12 characters, a trimmed password of at least 8
        // characters and the agreement checked. For example, an 11-character IIN keeps the button
        // disabled however long the password is.
        boolean valid = mEditTextIIN.getText().toString().trim().length() >= 12
                && mEditTextPass.getText().toString().trim().length() > 7 && mUserAgreementCheckBox.isChecked();

        mLoginButton.setEnabled(valid);
    }

    // Clears the field when the close icon on the right is tapped
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText editText = ((EditText) v);
            // Index 2 is the right drawable; the watcher sets it only while the field has text, so
            // empty fields ignore taps here.
            if (editText.getCompoundDrawables()[2] == null) {
                return false;
            }
            // Acts only on finger release, so a drag that starts on the icon does not clear the
            // field.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // Tap zone example: a width of 600, right padding of 20 and an icon width of 48 clear
            // the field for any x above 532.
            if (event.getX() > editText.getWidth() - editText.getPaddingRight() - closeDrawable.getIntrinsicWidth()) {
                editText.setText("");
                // Restores the hint-style left icon and removes the close icon, matching the look
                // of an empty field.
                editText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(v == mEditTextIIN ?
                                R.drawable.icn_login_loginpage_hinttext : R.drawable.icn_password_loginpage_hintpage)
                        , null, null, null);
            }
            // Always returns false, so the EditText still gets the event for focus and cursor
            // handling.
            return false;
        }
    };

    /**
     * Records the login sign-in process again and moves the activation activity to step 3.
     */
    private void GoToPhoneNumber() {
        SharedPreferencesUtils.setSignInProcess(getActivity(), ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN);
        ((ActivationActivity) getActivity()).goToStep(3);
    }

    /**
     * Keeps one field's icons and the button state in step with its text; each instance is bound
     * to one EditText.
     */
    class MyCustomTextWatcher implements TextWatcher {

        final EditText editText;

        MyCustomTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Re-checks all three login conditions on every edit.
            validate();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int drawableLeft;

            // The left icon switches between its hint variant for an empty field and its filled
            // variant once text is present.
            if (editText == mEditTextIIN)
                drawableLeft = mEditTextIIN.getText().toString().equals("") ?
                        R.drawable.icn_login_loginpage_hinttext : R.drawable.icn_login_loginpage;
            else
                drawableLeft = mEditTextPass.getText().toString().equals("") ?
                        R.drawable.icn_password_loginpage_hintpage : R.drawable.icn_password_loginpage;

            // The close icon appears only when text is present, and that is what arms the touch
            // listener's clear behaviour.
            editText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawableLeft)
                    , null
                    , editText.getText().toString().equals("") ? null : closeDrawable
                    , null);
        }
    }
}
