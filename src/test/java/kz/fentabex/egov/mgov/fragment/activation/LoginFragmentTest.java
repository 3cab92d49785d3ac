/*
 * Robolectric tests of the password sign-in page and its user-agreement dialog. signIn fills in
 * the IIN and password, ticks the agreement and taps login. Tests then continue to Home, check the
 * error text, or take an IIN with no citizen record through phone registration and key
 * confirmation. openFailingAgreement removes the agreement text from Server.settings so the
 * dialog's request fails. Two tests then close the dialog early, or stop the activity while the
 * request is pending. The Server is reset after every test.
 */
package kz.fentabex.egov.mgov.fragment.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.KeyFiles;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    @After
    public void resetServer() throws Exception { Server.reset(); }

    private Screen signIn(String iin, String password) {
        // The agreement checkbox is ticked before login is tapped, as the sign-in flow requires.
        return SignInPages.open().type("username", iin).type("pass", password).click("user_agreement_checkbox").click("login");
    }

    @Test
    public void theAgreementLinkShowsTheServersText() {
        Screen s = SignInPages.open().click("user_agreement_text");
        assertTrue(s.show(), s.show().contains("User agreement."));
    }

    @Test
    public void passwordSignInFetchesTheProfileAndOpensHomeSignedIn() {
        Screen s = signIn("850314300122", "Qwerty123").click("sign");
        // The profile name fetched from the server must show before continuing, which proves the
        // profile request ran.
        assertTrue(s.show(), s.show().contains("АРМАН ТУЛЕГЕНОВ"));
        s.click("continueButton");
        assertEquals(HomeActivity.class, s.front().getClass());
        // Signing in with a password must leave the guest flag cleared and the registered flag set
        // in shared preferences.
        assertFalse(SharedPreferencesUtils.getLoggedAsGuest(RuntimeEnvironment.getApplication()));
        assertTrue(SharedPreferencesUtils.isRegistered(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrongPasswordShowsTheError() {
        Screen s = signIn("850314300122", "Wrong12345");
        assertTrue(s.show(), s.show().contains("Invalid"));
    }

    /** She has no citizen record (204): phone number, SMS PIN, EDS confirmation, channels, then Home. */
    @Test
    public void aUserNotInTheCitizenDatabaseRegistersHerPhone() throws Exception {
        // This test makes its own key file with a unique name, because this class has no @Before
        // to create one.
        File key = new File("/mnt/sdcard/eds-dana-" + System.nanoTime() + ".p12");
        Screen.startServer();
        KeyFiles.create("920721400454", "KeyPass123", key);
        // Read and write storage permissions are granted up front, before the flow reaches the
        // key-file chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            Screen s = signIn("920721400454", "Dana2024pass").type("mobile", "(702) 987-65-43").type("codeword", "steppe").click("sign");
            s.type("sms", Server.lastOtp("77029876543")).click("ok_sms");
            s.click("certificate").scroll(key.getName()).click(key.getName()).type("etPassword", "KeyPass123").click("closeButton");
            // Unlike the EDS test, no continueButton is tapped here; Home is expected straight
            // after sign.
            s.click("sign");
            // The screen dump is the failure message, so a wrong front activity shows what was on
            // screen instead.
            assertEquals(s.show(), HomeActivity.class, s.front().getClass());
            JsonObject mbc = Server.user("920721400454").getAsJsonObject("mbc");
            assertEquals("77029876543", mbc.get("msisdn").getAsString());
            assertTrue(mbc.getAsJsonObject("confirmationInfo").get("isConfirmed").getAsBoolean());
        } finally {
            // The key is removed even when an assertion fails. Server data is left to the @After
            // reset.
            key.delete();
        }
    }

    /** Taps the agreement link and lets the dialog show and ask for the text, which the server lacks. */
    private static FragmentManager openFailingAgreement(Screen s) {
        // The agreement is removed before the tap, so the request the dialog sends finds no text
        // on the server.
        Server.settings().remove("agreement");
        s.find("user_agreement_text").performClick();
        FragmentManager fm = ((FragmentActivity) s.front()).getSupportFragmentManager();
        // Running the pending transactions adds the dialog fragment now. Without it,
        // findFragmentByTag("dialog") and its view could be null for the caller.
        fm.executePendingTransactions();
        return fm;
    }

    @Test
    public void theAgreementClosedBeforeItsRequestFailsLeavesTheSignInPage() {
        Screen s = SignInPages.open();
        FragmentManager fm = openFailingAgreement(s);
        // The dialog is closed through its R.id.close view while its request is still unanswered.
        fm.findFragmentByTag("dialog").getView().findViewById(R.id.close).performClick();
        fm.executePendingTransactions();
        // settle lets the failed request finish. The login field must still be found, which means
        // the sign-in page was not left or replaced.
        assertNotNull(s.settle().show(), s.find("login"));
    }

    @Test
    public void theAgreementFailingWhileTheAppIsAwayShowsTheErrorOnReturn() {
        Screen s = SignInPages.open();
        openFailingAgreement(s);
        // ReflectionHelpers reads Screen's private "stack" field, whose last element controls the
        // front activity. Renaming that field in Screen breaks this test.
        List<ActivityController<?>> stack = ReflectionHelpers.getField(s, "stack");
        // The front activity is paused and stopped. The settle that follows delivers the failed
        // answer while it is stopped. It is then restarted and resumed, and the 404 message must
        // appear only after that return.
        stack.get(stack.size() - 1).pause().stop();   // Home pressed before the answer
        s.settle();
        stack.get(stack.size() - 1).restart().resume();
        assertTrue(s.settle().show(), s.show().contains(RuntimeEnvironment.getApplication().getString(R.string.data_not_found_404)));
    }
}
