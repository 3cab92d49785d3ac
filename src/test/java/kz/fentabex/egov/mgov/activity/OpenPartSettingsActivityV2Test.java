/*
 * Settings as a guest sees them: a setting that needs an account leads to sign-in, after which the
 * same menu item opens the full SettingsActivity, and a new language is saved and restarts home.
 * The setup makes every test a guest who has chosen English and seen the intro, with Server reset.
 */
package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class OpenPartSettingsActivityV2Test {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void guest() throws Exception {
        Screen.startServer();
        Server.reset();
        SharedPreferencesUtils.setLoggedAsGuest(app, true);
        SharedPreferencesUtils.setLanguageChosen(app, true);
        SharedPreferencesUtils.setWelcomeScreenShown(app, true);
        SharedPreferencesUtils.setLanguage(app, "en");
    }

    @Test
    public void aGuestsSettingAsksForSignInAndTheSignedInUserThenGetsTheFullSettings() {
        // Registered with a stored IIN, so the sign-in screen below asks only for the password.
        SharedPreferencesUtils.setRegistered(app, true);
        SharedPreferencesUtils.setIin(app, "850314300122");
        Screen s = new Screen(HomeActivity.class, null).click("action_settings");
        assertEquals(OpenPartSettingsActivityV2.class, s.front().getClass());
        s.click("Notifications");
        assertEquals(NotLoggedSettings.class, s.front().getClass());
        s.click("buttonSignIn").type("pass", "Qwerty123").click("user_agreement_checkbox").click("login");
        // Signing in from there returns to home, not to settings.
        assertEquals(HomeActivity.class, s.front().getClass());
        s.click("action_settings");
        // Once signed in, the same menu item opens the full settings.
        assertEquals(SettingsActivity.class, s.front().getClass());
    }

    @Test
    public void aGuestsNewLanguageIsSavedAndTheAppRestartsInIt() {
        Screen s = new Screen(HomeActivity.class, null);
        // Kept to tell the first home apart from the one started after the restart.
        Activity home = s.front();
        // button1 is the dialog's positive button, which confirms the new language.
        s.click("action_settings").click("Language").click("Русский").click("button1");
        assertEquals("ru", SharedPreferencesUtils.getLanguage(app));
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class, s.front().getClass());   // the alarm's restart, through ActivationActivity
        // The home in front is a new instance, not the finished one.
        assertNotSame(home, s.front());
    }
}
