/*
 * Tests logging out from the dossier's settings. The app must return to the language screen, the
 * stored registration, token and IIN must be cleared, and the device update sent on logout must
 * carry an installation date. Each test signs in, stores a phone number, and walks from home
 * through the dossier to the logout button. The last test opens the dossier through its own helper
 * and waits for a queued background task.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.activity.LanguageActivity;
import kz.fentabex.egov.mgov.fragment.personal_dossie.Dossier;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentLogoutTest {
    @Test
    public void logOutClearsTheSessionAndStartsOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setMsisdn(app, "77011234567");   // stored by the sign-in pages' citizen lookup
        Screen s = new Screen(HomeActivity.class, new Intent(app, HomeActivity.class))
                .click("closeButton").click("action_personal_dossier").click("action_settings").click("logout_button");
        assertEquals(LanguageActivity.class, s.front().getClass());
        assertFalse(SharedPreferencesUtils.isRegistered(app));
        assertEquals("", SharedPreferencesUtils.getToken(app));
    }

    @Test
    public void logOutSendsTodayAsTheInstallationDateWhenNoneIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screen.signIn("850314300122", "Qwerty123");   // stores no installation date, as on a phone that never looked the citizen up
        SharedPreferencesUtils.setMsisdn(app, "77011234567");
        new Screen(HomeActivity.class, new Intent(app, HomeActivity.class))
                .click("closeButton").click("action_personal_dossier").click("action_settings").click("logout_button");
        // The installation date is read back from what the stub server stored for the user during
        // logout.
        long installed = Server.user("850314300122").getAsJsonObject("mbc").getAsJsonObject("deviceInfo").get("dateOfInstallation").getAsLong();
        // Today's date is converted with the server's own helper, so both sides use the same
        // conversion to millis.
        assertEquals(Server.millis(LocalDate.now().toString()), installed);
    }

    @Test
    public void logOutForgetsTheSessionAndStartsTheAppAfresh() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        SharedPreferencesUtils.setMsisdn(app, "77011234567");
        s.click("action_settings").click("logout_button");
        Thread.sleep(2000);   // the device update runs in an AsyncTask queued behind the dossier's
        // Settling only after the wait lets the finished update deliver its result on the main
        // looper.
        s.settle();
        assertEquals(LanguageActivity.class, s.front().getClass());
        assertEquals("", SharedPreferencesUtils.getToken(app));
        // Unlike the first test, this one also checks that the stored IIN is wiped.
        assertEquals("", SharedPreferencesUtils.getIin(app));
    }
}
