/*
 * Robolectric tests of signing in with a key file on a device that has not been used before.
 * Before each test, makeKey starts the server through Screen and has KeyFiles write a .p12 key for
 * one IIN and password. After each test, dropKey removes the key and resets the Server. chooseKey
 * goes from the sign-in pages to the EDS tab, picks that file, ticks the agreement, types a
 * password and signs. One test goes on to the Home screen and checks the phone saved on the
 * server. The other checks the wrong-password message.
 */
package kz.fentabex.egov.mgov.fragment.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.KeyFiles;
import stubserver.Server;
import kz.fentabex.egov.mgov.activity.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class EDSFragmentTest {
    /** FileChooser lists /mnt/sdcard when there is one. */
    private final File key = new File("/mnt/sdcard/eds-test-" + System.nanoTime() + ".p12");

    @Before
    public void makeKey() throws Exception {
        Screen.startServer();
        // The IIN and password here must match the ones the tests type and the IIN they look up
        // with Server.user.
        KeyFiles.create("850314300122", "KeyPass123", key);
    }

    @After
    public void dropKey() throws Exception {
        // The boolean results of both deletes are ignored. A directory that still holds other
        // files is left in place.
        key.delete();
        key.getParentFile().delete();   // only when empty
        Server.reset();
    }

    private Screen chooseKey(String password) {
        // The file name does two jobs: it scrolls the chooser list to the entry and then taps it.
        Screen s = SignInPages.open().click("tab_eds").click("buttonGetCertificate").scroll(key.getName()).click(key.getName());   // storage: granted as asked
        return s.click("user_agreement_checkbox").type("editTextCertificatePassword", password).click("buttonSignWithEDS");
    }

    @Test
    public void keyFileSignInOnANewDeviceGoesThroughPhonePinEdsConfirmationChannelsAndWelcome() {
        // The phone is typed as "(702) 111-22-33". The code sent to it is read back under
        // "77021112233", the same value the msisdn assertion expects.
        Screen s = chooseKey("KeyPass123").type("mobile", "(702) 111-22-33").type("codeword", "steppe").click("sign");
        s.type("sms", Server.lastOtp("77021112233")).click("ok_sms");
        // The same key file and password are chosen again, this time to confirm the phone through
        // the EDS step.
        s.click("certificate").scroll(key.getName()).click(key.getName()).type("etPassword", "KeyPass123").click("closeButton");
        s.click("sign").click("continueButton");
        assertEquals(HomeActivity.class, s.front().getClass());
        JsonObject mbc = Server.user("850314300122").getAsJsonObject("mbc");
        assertEquals("77021112233", mbc.get("msisdn").getAsString());
        assertTrue(mbc.getAsJsonObject("confirmationInfo").get("isConfirmed").getAsBoolean());
    }

    @Test
    public void aWrongKeyPasswordSaysSo() {
        Screen s = chooseKey("Wrong");
        assertTrue(s.show(), s.show().contains(RuntimeEnvironment.getApplication().getString(R.string.certificatePassError)));
    }
}
