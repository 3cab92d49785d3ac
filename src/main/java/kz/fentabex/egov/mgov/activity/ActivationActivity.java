/*
 * Runs the sign-in and activation flow inside a single container view, swapping fragments by an
 * integer step code and finally launching the home screen or returning a result to the caller.
 * onCreate reads stored preferences and intent extras to choose the first step, starts a
 * background push registration when no valid id is stored, and may first send the user to a
 * language picker. Fragments call back into goToStep, generateToken, setPin and popBackStack.
 * Shared preferences hold the guest, registered and logged-in flags that decide both routing and
 * back-button handling.
 */
package kz.fentabex.egov.mgov.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.ActivationFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.BrowserFragment;
import kz.fentabex.egov.mgov.fragment.CertificateFragment;
import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.fragment.ConfirmPhoneNumberFragment;
import kz.fentabex.egov.mgov.fragment.ForgotPasswordFragment;
import kz.fentabex.egov.mgov.fragment.PinVerificationFragment;
import kz.fentabex.egov.mgov.fragment.SetNewPhoneNumberFragment;
import kz.fentabex.egov.mgov.fragment.SignInEDSFragment;
import kz.fentabex.egov.mgov.fragment.SmsPushFragment;
import kz.fentabex.egov.mgov.fragment.WelcomeFragment;
import kz.fentabex.egov.mgov.fragment.activation.CreateAccountFragment;
import kz.fentabex.egov.mgov.fragment.activation.LoginCertificateSwitcherFragment;
import kz.fentabex.egov.mgov.logic.activation.AccountData;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.StatisticsBuilder;
import kz.fentabex.egov.mgov.provider.Contract;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SSOUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * Hosts every activation fragment in R.id.pager and keeps the one last shown in activeFragment, so
 * each goToStep call can hide it before replacing it.
 */
public class ActivationActivity extends FragmentActivity {
    /**
     * Step codes accepted by goToStep; any code not matched by a case, such as the -1 default read
     * in goToInitialStep, shows ActivationFragment.
     */
    public static final int ConfirmPhoneNumberFragment = 2;
    public static final int SetNewPhoneNumberFragment = 3;
    public static final int CertificateFragment = 4;
    public static final int SignInWithLogin = 1;
    public static final int PinVerificationFragment = 5;
    public static final int SmsPushFragment = 6;
    public static final int WelcomeFragmentPos = 7;
    public static final int ForgotPassword = 8;
    public static final int StartApp = 9;
    public static final int SignInWithEDS = 10;
    public static final int ChooseSignIn = 11;
    public static final int ChooseSignInViewPager = 12;
    public static final int CreateAccount = 13;
    public static final int GetBrowser = 15;

    /**
     * Notification id and type copied from the launch extras of a registered user; 0 means none,
     * and only a non-zero id is forwarded to PinVerificationFragment or ActivationFragment.
     */
    private int gcmNotificationId = 0;
    private String gcmNotificationType;

    /**
     * Set from the launch extras and cleared once the expiry dialog is shown, so the dialog
     * appears only once per launch.
     */
    private boolean isSessionExpired;

    /**
     * Request code for the language picker, checked again in onActivityResult.
     */
    private final int REFRESH_APP = 100;

    /**
     * Null until the first goToStep; kept so the next transition can hide it.
     */
    private Fragment activeFragment;

    /**
     * Passed to PinVerificationFragment as "extra_pin" only when non-empty, and set from outside
     * through setPin.
     */
    private String pin = "";

    public ActivationActivity() {
    }

    /**
     * The order of the branches below matters: an unchosen language wins over everything, an
     * unregistered user without a "type" extra goes straight in as a guest, a registered user is
     * routed by extras, and the rest go through goToInitialStep.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears provider data before any step is shown.
        Contract.EnbekService.clear(getApplicationContext());
        // Hardware acceleration is requested through window flags only above API level 16.
        if (Build.VERSION.SDK_INT > 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        GlobalUtils.changeLanguage(ActivationActivity.this, SharedPreferencesUtils.getLanguage(this));
        setContentView(R.layout.steps);

        // An empty id means either no id is stored or the stored app version differs from the
        // installed one; in both cases the OS version and device id are saved and registration
        // runs again.
        if(getPushRegistrationId().equals("")) {
            SharedPreferencesUtils.setOsVersion(this, Build.VERSION.RELEASE);

            // On API 23 and later the permission is requested and the device id is stored in
            // onRequestPermissionsResult; below API 23 with the permission missing, no request is
            // made and no id is stored here.
            if(ActivityCompat.checkSelfPermission(ActivationActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 23);
            } else {
                SharedPreferencesUtils.setImei(ActivationActivity.this, ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId());
            }

            // Registration runs off the main thread because GoogleCloudMessaging.register blocks
            // on the network.
            new RegisterCloudMessagingAsyncTask().execute(new String[0]);
        }

        // The picker returns to onActivityResult with REFRESH_APP, which enters as a guest on
        // RESULT_OK and finishes otherwise.
        if (!SharedPreferencesUtils.getLanguageChosen(getApplicationContext())) {
            Intent intent = new Intent(ActivationActivity.this, LanguageActivity.class);
            intent.putExtra(ExtrasUtils.EXTRA_FIRST_TIME, true);
            intent.putExtra("APPLY_THEME", R.style.MGOV_Activation_style);
            startActivityForResult(intent, REFRESH_APP);
        } else if (!SharedPreferencesUtils.isRegistered(this) && !getIntent().hasExtra("type")) {
            startAppAsGuest();
        } else if (SharedPreferencesUtils.isRegistered(this)) {

            // A registered user must sign in again on each launch, so the logged-in flag is
            // cleared before a step is chosen.
            SharedPreferencesUtils.setLoggedIn(this, false);

            // The extras may be null when launched without any, which leaves the notification id
            // at 0 and session expiry false.
            if (getIntent().getExtras() != null) {
                gcmNotificationId = getIntent().getExtras().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
                gcmNotificationType = getIntent().getExtras().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);

                isSessionExpired = getIntent().getExtras().getBoolean(ExtrasUtils.EXTRA_IS_SESSION_EXPIRED);
            }

            // After an expired session the dialog is shown, an intent with action "finish" is
            // broadcast, and the guest flag is set so that leaving here without signing in keeps
            // guest mode.
            if(isSessionExpired) {
                isSessionExpired = false;
                GlobalUtils.showErrorDialog(getString(R.string.title_attention), getString(R.string.session_expired), ActivationActivity.this);
                sendBroadcast(new Intent("finish"));

                SharedPreferencesUtils.setLoggedAsGuest(ActivationActivity.this, true);
            }

            // Extras are checked in this order: a "type" of "CreateAccount", then any "goToEds"
            // key, then EXTRA_STEP equal to SetNewPhoneNumberFragment; anything else opens the
            // sign-in switcher. Passing true for ChooseSignInViewPager does not touch the back
            // stack but makes goToStep pass "goToEds" to the fragment.
            if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("type") && getIntent().getExtras().getString("type") != null && getIntent().getExtras().getString("type").equals("CreateAccount")){
                goToStep(ActivationActivity.CreateAccount, false);
            }else if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("goToEds")){
                goToStep(ActivationActivity.ChooseSignInViewPager, true);
            }else if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(ExtrasUtils.EXTRA_STEP) && getIntent().getExtras().getInt(ExtrasUtils.EXTRA_STEP) == ActivationActivity.SetNewPhoneNumberFragment) {
                goToStep(ActivationActivity.SetNewPhoneNumberFragment);
            } else {
                goToStep(ActivationActivity.ChooseSignInViewPager);
            }

        } else if ("CreateAccount".equals(getIntent().getStringExtra("type"))) {
            // A guest who has never signed in asks for a new account (NotLoggedActivity).
            goToStep(ActivationActivity.CreateAccount, false);
        } else {
            // Reached by an unregistered user whose intent carries a "type" other than
            // "CreateAccount".
            goToInitialStep();
        }
    }

    /**
     * Request code 23 matches the one used in onCreate; the device id is stored only if the
     * permission is actually granted now, so a denial stores nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 23 && ActivityCompat.checkSelfPermission(ActivationActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SharedPreferencesUtils.setImei(ActivationActivity.this, ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId());
        }
    }

    /**
     * Guest entry saves an empty token and marks the user as a logged-in guest before startApp
     * runs, so startApp skips the registered branch and the statistics call.
     */
    public void startAppAsGuest() {
        SharedPreferencesUtils.setLoggedAsGuest(this, true);
        SharedPreferencesUtils.setLoggedIn(this, true);
        SharedPreferencesUtils.setToken(this, "");
        goToStep(ActivationActivity.StartApp);
    }

    /**
     * Replacing the intent makes later reads of extras such as "close", EXTRA_STEP and the
     * notification id see the newest launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Back is ignored while the current fragment reports its back button as disabled; otherwise
     * the fragment's type decides whether the activity finishes, the back stack is popped, or a
     * fragment's background task is cancelled first.
     */
    @Override
    public void onBackPressed() {
        // The cast assumes every fragment placed in R.id.pager extends BaseFragment.
        BaseFragment activationFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.pager);

        if (activationFragment == null || activationFragment.isBackButtonEnabled()) {
            if (activationFragment instanceof ActivationFragment) {

                // Without the "close" extra the whole flow ends through the "finish" broadcast;
                // with it, the caller gets RESULT_CANCELED instead.
                if (!getIntent().getBooleanExtra("close", false)) {

                    sendBroadcast(new Intent("finish"));
                    finish();
                } else {

                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
            } else if (activationFragment instanceof WelcomeFragment) {
                sendBroadcast(new Intent("finish"));
                finish();
            } else if (activationFragment instanceof LoginCertificateSwitcherFragment) {
                // Backing out of the sign-in switcher leaves the user in guest mode.
                SharedPreferencesUtils.setLoggedAsGuest(ActivationActivity.this, true);
                super.onBackPressed();
            } else if (activationFragment instanceof SetNewPhoneNumberFragment) {
                ((SetNewPhoneNumberFragmentInterface) activationFragment).killFragmentAsyncTask();
                SharedPreferencesUtils.setLoggedAsGuest(ActivationActivity.this, true);
                super.onBackPressed();
            } else if (activationFragment instanceof SmsPushFragment) {
                ((SmsPushFragmentInterface) activationFragment).killFragmentAsyncTask();
                super.onBackPressed();
            } else if (activationFragment instanceof PinVerificationFragment) {
                ((PinVerificationFragmentInterface) activationFragment).killFragmentAsyncTask();
                super.onBackPressed();
            } else if (activationFragment instanceof ForgotPasswordFragment) {
                super.onBackPressed();
            } else if (activationFragment instanceof ChooseSignInFragment) {
                if (!getIntent().getBooleanExtra("close", false)) {
                    sendBroadcast(new Intent("finish"));
                    finish();
                } else {

                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
            } else if (activationFragment instanceof CreateAccountFragment) {
                // CreateAccount is usually shown without a back-stack entry, so back replaces it
                // with the sign-in switcher using pop animations instead of popping.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.pop_enter, R.anim.exit);
                fragmentTransaction.replace(R.id.pager, LoginCertificateSwitcherFragment.newInstance());
                if (getSupportFragmentManager().findFragmentById(R.id.pager) == null) {
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    fragmentTransaction.commit();
                }
            }
            else {
                // Fragments not listed above close the activity for an unregistered user and pop
                // normally for a registered one.
                if(!SharedPreferencesUtils.isRegistered(getApplicationContext())) {
                    finish();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Registers the device for push messages in the background; the result is not used by
     * onPostExecute.
     */
    private class RegisterCloudMessagingAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return registerForPush((String[]) params);
        }

        /**
         * Returns null on success and on failure alike; the only effect is the stored id, which is
         * rewritten only when it differs from the one already saved, and an IOException leaves the
         * stored id unchanged.
         */
        protected String registerForPush(String... val) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ActivationActivity.this);
            String regid = "";
            try {
                regid = gcm.register("YOUR_GCM_SENDER_ID");
                Log.e("", "registrationId: " + regid);

                if (!regid.equals(SharedPreferencesUtils.getPushRegistrationId(ActivationActivity.this))) {
                    SharedPreferencesUtils.setPushRegistrationId(ActivationActivity.this, regid);
                }

            } catch (IOException ex) {
                Log.e("", "exception: " + ex.getMessage());
            }

            return null;
        }
    }

    /**
     * Returns the stored push id, or an empty string when it must be fetched again. A stored
     * version of 0 means first run: the installed version is saved, but the method still returns
     * empty for this call because 0 differs from the installed version. A non-zero stored version
     * that differs from the installed one is not overwritten here and also yields an empty string.
     */
    private String getPushRegistrationId() {
        int registeredVersion = SharedPreferencesUtils.getAppVersion(this);
        int currentVersion = getAppVersion(this);

        if(registeredVersion == 0) {
            SharedPreferencesUtils.setAppVersion(this, currentVersion);
        }

        if (registeredVersion != currentVersion) {
            return "";
        }

        String registrationId = SharedPreferencesUtils.getPushRegistrationId(this);
        if (registrationId.equals("")) {
            return "";
        }

        return registrationId;
    }

    /**
     * Reads versionCode of this app's own package; the lookup failing is treated as unrecoverable
     * and rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Convenience overloads. By default steps are not put on the back stack, while the phone-hint
     * and profile overloads ask for it; most cases below decide back-stack use themselves and
     * ignore the flag.
     */
    public void goToStep(int tag, boolean addBackStack) {
        goToStep(tag, null, null, addBackStack, null);
    }

    public void goToStep(int tag) {
        goToStep(tag, null, null, false, null);
    }

    public void goToStep(int tag, String phoneHint) {
        goToStep(tag, null, null, true, phoneHint);
    }

    public void goToStep(int tag, PersonProfile personProfile, Bitmap bitmap) {
        goToStep(tag, personProfile, bitmap, true, null);
    }

    /**
     * Builds one transaction per call: hide the previous fragment, create the fragment for the
     * step with its arguments and animations, then replace the container contents. A later
     * setCustomAnimations call overrides an earlier one for the replace that follows, so each
     * case's own animations win.
     */
    public void goToStep(int tag, PersonProfile personProfile, Bitmap bitmap, boolean addToBackStack, String phoneHint) {
        Bundle b;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        // The fragment is hidden before it is known whether a new one will be shown.
        if (activeFragment != null) {
            fragmentTransaction.hide(activeFragment);
        }
        switch (tag) {
            // StartApp leaves the activity and returns before the transaction is committed, so the
            // hide above never takes effect.
            case StartApp:
                startApp(personProfile, bitmap);
                return;
            case ConfirmPhoneNumberFragment: // PHONE
                isSessionExpired = false;
                activeFragment = new ConfirmPhoneNumberFragment();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                break;
            case SetNewPhoneNumberFragment:
                isSessionExpired = false;
                // The entry is named after the fragment class so popBackStack can return to it by
                // name; without addToBackStack no such entry exists.
                if(addToBackStack) {
                    fragmentTransaction.addToBackStack(SetNewPhoneNumberFragment.class.getName());
                }
                // The two-argument form sets only enter and exit animations, so popping this step
                // runs with no pop animation.
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
                activeFragment = new SetNewPhoneNumberFragment();
                break;
            case CertificateFragment:
                isSessionExpired = false;
                activeFragment = new CertificateFragment();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                break;
            case PinVerificationFragment: // PIN VERIFICATION
                isSessionExpired = false;
                b = new Bundle();
                b.putString("phoneNumber", phoneHint);
                // The phone number is always passed, possibly null; the pin and notification data
                // are added only when present, so the fragment must treat them as optional.
                if (!pin.equals("")) {
                    b.putString("extra_pin", pin);
                }

                if (gcmNotificationId != 0) {
                    b.putInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, gcmNotificationId);
                    b.putString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, gcmNotificationType);
                }

                activeFragment = new PinVerificationFragment();
                activeFragment.setArguments(b);

                fragmentTransaction.addToBackStack(null);
                break;
            case SmsPushFragment:
                isSessionExpired = false;
                activeFragment = new SmsPushFragment();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                break;
            case WelcomeFragmentPos: // WELCOME SCREEN
                isSessionExpired = false;
                activeFragment = WelcomeFragment.newInstance(personProfile, bitmap);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                break;
            case ForgotPassword:
                isSessionExpired = false;
                activeFragment = ForgotPasswordFragment.newInstance();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                break;
            case SignInWithEDS:
                activeFragment = SignInEDSFragment.newInstance();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                break;
            case ChooseSignIn:
                activeFragment = ChooseSignInFragment.newInstance();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                break;
            case ChooseSignInViewPager:
                activeFragment = LoginCertificateSwitcherFragment.newInstance();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                // Here the flag is reused as a "goToEds" argument for the switcher and no
                // back-stack entry is added.
                if(addToBackStack){
                    Bundle tmpBundle = new Bundle();
                    tmpBundle.putBoolean("goToEds", addToBackStack);
                    activeFragment.setArguments(tmpBundle);
                }
                break;

            case CreateAccount:
                activeFragment = CreateAccountFragment.newInstance();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                if(addToBackStack){
                    fragmentTransaction.addToBackStack(null);
                }
                break;
            case GetBrowser:
                activeFragment = BrowserFragment.newInstance();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                break;
            // Also the fallback for unknown codes; the arguments bundle is always set, even when
            // empty.
            case SignInWithLogin:
            default:
                b = new Bundle();
                activeFragment = new ActivationFragment();
                if (gcmNotificationId != 0) {
                    b.putInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, gcmNotificationId);
                    b.putString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, gcmNotificationType);
                }
                activeFragment.setArguments(b);
                break;
        }

        // The first fragment placed in an empty container is committed with
        // commitAllowingStateLoss, so it does not throw if state was already saved; later
        // transitions use a normal commit.
        fragmentTransaction.replace(R.id.pager, activeFragment);
        if (getSupportFragmentManager().findFragmentById(R.id.pager) == null) {
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            fragmentTransaction.commit();
        }

    }

    /**
     * When the activity was launched with EXTRA_STEP, every back-stack entry is popped; otherwise
     * it pops to the named SetNewPhoneNumberFragment entry and keeps that entry, since flag 0
     * excludes it.
     */
    public void popBackStack() {
        if(getIntent().hasExtra(ExtrasUtils.EXTRA_STEP)) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getSupportFragmentManager().popBackStack(SetNewPhoneNumberFragment.class.getName(), 0);
        }
    }

    /**
     * A guest keeps the registered and logged-in flags unchanged and sends no statistics; a
     * signed-in user is marked registered and logged in first. The profile and avatar always go to
     * HomeActivity, and the launch extras are added only for a non-guest when a notification id
     * was passed.
     */
    private void startApp(PersonProfile personProfile, Bitmap bitmap) {

        SharedPreferencesUtils.setPD_IsShutdown(this, false);

        if (!SharedPreferencesUtils.getLoggedAsGuest(ActivationActivity.this)) {
            SharedPreferencesUtils.setRegistered(this, true);
            SharedPreferencesUtils.setLoggedIn(this, true);

            SharedPreferencesUtils.setRequestedPlacesToMap(this, false);

        }

        Intent intent = new Intent(ActivationActivity.this, HomeActivity.class);

        intent.putExtra(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        intent.putExtra(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, bitmap);

        if(getIntent().hasExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID) && !SharedPreferencesUtils.getLoggedAsGuest(this)) {
            intent.putExtras(getIntent().getExtras());
        }

        // With "close", the activity answers its caller instead of starting HomeActivity: a guest
        // gets RESULT_CANCELED carrying the original extras, and a signed-in user gets RESULT_OK
        // carrying the HomeActivity intent.
        if (getIntent().getBooleanExtra("close", false)) {
            if (SharedPreferencesUtils.getLoggedAsGuest(ActivationActivity.this)) {

                // getExtras is not null here because the "close" extra was just read from it.
                setResult(RESULT_CANCELED, new Intent().putExtras(getIntent().getExtras()));
            } else {
                saveStatisticsInformation(this, SharedPreferencesUtils.getIin(this), true, "");

                setResult(RESULT_OK, intent);
            }
            finish();
        } else {
            if (!SharedPreferencesUtils.getLoggedAsGuest(ActivationActivity.this)) {
                saveStatisticsInformation(this, SharedPreferencesUtils.getIin(this), true, "");
            }
            // Clearing the task makes HomeActivity the only activity left, so back from it does
            // not return to activation.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // A negative request code means no result is delivered, so this behaves like
            // startActivity.
            startActivityForResult(intent, -1);
            finish();
        }
    }

    /**
     * Runs the token request in the background with the password as the single argument; the
     * callback is called only on success, and failures show an error dialog instead.
     */
    public void generateToken(SSOCallBack callback, String pass) {
        new SSOAsyncTask(callback).execute(new String[]{pass});
    }

    /**
     * Only REFRESH_APP, the language picker, is handled here; other codes go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REFRESH_APP:
                if (resultCode == RESULT_OK) {
                    startAppAsGuest();
                } else {
                    finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * An EXTRA_STEP is passed straight to goToStep without a back-stack entry; a missing value
     * reads as -1 and shows ActivationFragment through the default case.
     */
    protected void goToInitialStep() {
        if (getIntent().hasExtra(ExtrasUtils.EXTRA_STEP)) {
            goToStep(getIntent().getIntExtra(ExtrasUtils.EXTRA_STEP, -1), false);
        } else {
            goToStep(ChooseSignInViewPager);
        }
    }

    /**
     * Sends a login event of type GUEST, LOGIN, EDS or OTP with the IIN and outcome. For example,
     * a non-guest whose stored choice is SIGN_WITH_OTP first gets "EDS", since it is not
     * SIGN_WITH_LOGIN, and then "OTP" from the override below. Responses and errors are only
     * logged.
     */
    public void saveStatisticsInformation(final Activity activity, String iin, final boolean isSuccess, String description) {
        String signInProcess = SharedPreferencesUtils.getChoosedSignIn(activity).toString();
        final String SIGN;
        // The guest flag is checked first, so a guest is reported as GUEST whatever sign-in choice
        // is stored.
        if(SharedPreferencesUtils.getLoggedAsGuest(activity)) {
            SIGN = "GUEST";
        } else if (signInProcess.equals(ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN.toString())) {
            SIGN = "LOGIN";
        } else {
            SIGN = "EDS";
        }

        String result = SIGN;
        if(!SIGN.equals("GUEST") && signInProcess.equals(ChooseSignInFragment.SignInProcess.SIGN_WITH_OTP.toString())) {
            result = "OTP";
        }

        AccountData.setLoginStatistics(
                activity,
                result,
                iin,
                isSuccess,
                description,
                new Response.Listener<StatisticsBuilder>() {
                    @Override
                    public void onResponse(StatisticsBuilder response) {
                        Log.d("Statistics event", response.statusMessage);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A timeout or no connection gives an error without a networkResponse,
                        // which is then not logged.
                        if(error != null && error.networkResponse != null) {
                            Log.d("Statistics event", Integer.toString(error.networkResponse.statusCode));
                        }

                    }
                });
    }

    /* SSO TOKEN AUTHENTICATOR */

    private class SSOAsyncTask extends AsyncTask {
        /**
         * Given at construction and called only on success, from onPostExecute on the main thread.
         */
        private SSOCallBack callback;

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work ends.
         */
        private String token;

        public SSOAsyncTask(SSOCallBack callback) {
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] val) {
            return requestToken((String[]) val);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object val) {
            handleTokenResult((String) val);
        }

        /**
         * Returns "" on success and otherwise an error string: "500" when the token is null, empty
         * or contains '<', or the exception's message when the request throws.
         */
        protected String requestToken(String... val) {
            String error = "";
            String pass = val[0];
            try {
                token = SSOUtils.requestGenerateToken(ActivationActivity.this,
                        SharedPreferencesUtils
                                .getIin(ActivationActivity.this), pass);

                if (token == null || token.equals("") || token.contains("<")) {
                    error = String.valueOf(500);
                }

            } catch (Exception ex) {
                // An exception's message may be null, which handleTokenResult sends to the generic
                // server-fault branch.
                error = ex.getMessage();
            }

            return error;
        }

        /**
         * Success saves the token, marks the user logged in, clears the shutdown flag and calls
         * onSSOFinish(0). A numeric error such as "500" is compared with Constants.UNAUTHORIZED
         * and then with the timeout codes 2000 and 1000, and any other number shows the
         * server-fault dialog.
         */
        protected void handleTokenResult(String error) {
            // Only the empty string counts as success; a null message from an exception is not.
            if (error != null && error.equals("")) { // ALL GOOD

                SharedPreferencesUtils.setToken(ActivationActivity.this, token);
                SharedPreferencesUtils.setLoggedIn(ActivationActivity.this, true);
                SharedPreferencesUtils.setPD_IsShutdown(ActivationActivity.this, false);
                callback.onSSOFinish(0);

            } else if (error != null && error.matches("-?\\d+(\\.\\d+)?")) {

                if (Integer.parseInt(error) == Constants.UNAUTHORIZED) { // WRONG
                    // AUTHORIZATION
                    GlobalUtils.showErrorDialog(getString(R.string.invalid_pass_or_iin), ActivationActivity.this);
                } else if (Integer.parseInt(error) == 2000 || Integer.parseInt(error) == 1000) { // TIME OUT
                    GlobalUtils.showErrorDialog(getString(R.string.connection_timeout), ActivationActivity.this);
                } else { // SERVER ERROR
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault), ActivationActivity.this);
                }
            } else { // SOMETHING ELSE IS WRONG
                GlobalUtils.showErrorDialog(getString(R.string.server_fault), ActivationActivity.this);
            }
        }
    }

    /**
     * Implemented by the caller of generateToken to continue the flow after a token has been
     * stored.
     */
    public interface SSOCallBack {
        public void onSSOFinish(int val);
    }

    /* LISTENERS */

    public interface SetNewPhoneNumberFragmentInterface {
        /**
         * Called by onBackPressed before popping, so the fragment can stop its background task.
         */
        public void killFragmentAsyncTask();
    }

    /**
     * The same contract for PinVerificationFragment, used by onBackPressed.
     */
    public interface PinVerificationFragmentInterface {
        public void killFragmentAsyncTask();
    }
    /**
     * The same contract for SmsPushFragment, used by onBackPressed.
     */
    public interface SmsPushFragmentInterface {
        public void killFragmentAsyncTask();
    }

    /**
     * Stores the pin for the next PinVerificationFragment step; it is kept across steps and never
     * cleared here.
     */
    public void setPin(String pin) {
        this.pin = pin;
    }
}
