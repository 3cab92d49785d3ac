package kz.fentabex.egov.mgov.fragment.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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
        assertTrue(s.show(), s.show().contains("АРМАН ТУЛЕГЕНОВ"));
        s.click("continueButton");
        assertEquals(HomeActivity.class, s.front().getClass());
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
        File key = new File("/mnt/sdcard/eds-dana-" + System.nanoTime() + ".p12");
        Screen.startServer();
        KeyFiles.create("920721400454", "KeyPass123", key);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            Screen s = signIn("920721400454", "Dana2024pass").type("mobile", "(702) 987-65-43").type("codeword", "steppe").click("sign");
            s.type("sms", Server.lastOtp("77029876543")).click("ok_sms");
            s.click("certificate").scroll(key.getName()).click(key.getName()).type("etPassword", "KeyPass123").click("closeButton");
            s.click("sign");
            assertEquals(s.show(), HomeActivity.class, s.front().getClass());
            JsonObject mbc = Server.user("920721400454").getAsJsonObject("mbc");
            assertEquals("77029876543", mbc.get("msisdn").getAsString());
            assertTrue(mbc.getAsJsonObject("confirmationInfo").get("isConfirmed").getAsBoolean());
        } finally {
            key.delete();
        }
    }
}
