/*
 * Covers the app's start: a first run with no stored flags goes from the language choice through
 * the intro to home as a guest, and a server version above three keeps LaunchActivity in front
 * with a message naming that version.
 */
package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Test
    public void firstRunChoosesTheLanguageShowsTheIntroAndOpensHomeAsGuest() {
        // Nothing is stored in preferences for this test, so the start is a first run.
        Screen screen = new Screen(LaunchActivity.class, null);
        assertEquals(LanguageActivity.class, screen.front().getClass());
        screen.click("radioButtonRussian").click("applylanguage");
        assertEquals(WelcomeScreenActivity.class, screen.front().getClass());
        screen.click("closeButton");
        assertEquals(HomeActivity.class, screen.front().getClass());
        // Closing the intro without signing in leaves the guest flag set.
        assertTrue(SharedPreferencesUtils.getLoggedAsGuest(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aServerVersionAboveThreeBlocksTheApp() throws Exception {
        Screen.startServer();
        // Raised before the screen is built so LaunchActivity sees the new version while starting.
        Server.settings().addProperty("version", "3.1");
        try {
            Screen screen = new Screen(LaunchActivity.class, null);
            assertEquals(LaunchActivity.class, screen.front().getClass());
            // The screen's text from show() is the failure message, so a failing run prints what
            // was shown.
            assertTrue(screen.show(), screen.show().contains("last version available (3.1)"));
        } finally {
            // Reset in finally so the raised version never reaches later tests, even when an
            // assertion fails.
            Server.reset();
        }
    }
}
