/*
 * Tests the change-email flow reached through the Home settings menu, signing in fresh against the
 * stub server before each test. A user signed in with EDS submits a new address, sees the
 * confirmation dialog and finds it on reopening the form, and a mail is recorded for that address.
 * A user signed in without EDS sets no sign-in process, gets a sign-in-required dialog, and
 * closing it leads to ActivationActivity.
 */
package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class ChangeMailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Server.reset runs before signing in, so each test starts from the reset server state rather
     * than one left by the other test.
     */
    @Before
    public void signIn() throws Exception {
        Screen.startServer();
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(app, true);
    }

    /**
     * String.valueOf turns the view's CharSequence into a String, so assertEquals compares text
     * and not object types.
     */
    private String text(Screen s, String id) { return String.valueOf(((TextView) s.find(id)).getText()); }

    @Test
    public void anEdsUserChangesTheMailWhichWaitsForConfirmation() {
        // Only this test sets the EDS process; the other test keeps whatever signIn left.
        SharedPreferencesUtils.setSignInProcess(app, ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS);
        Screen s = new Screen(HomeActivity.class, null).click("action_settings").click("Change email");
        assertEquals("arman.tulegenov@mail.example", text(s, "email_edittext"));
        s.type("email_edittext", "arman.new@mail.example").click("submit_button");
        assertEquals("A confirmation has been sent to the new address. Follow it to finish the change", text(s, "tvDialogMessage"));
        // The mail is looked up under the new address, not the old one.
        assertNotNull(Server.lastMail("arman.new@mail.example"));
        s.click("closeButton");
        assertEquals(SettingsActivity.class, s.front().getClass());
        s.click("Change email");
        // Reopening the form already shows the new address.
        assertEquals("arman.new@mail.example", text(s, "email_edittext"));
    }

    @Test
    public void aPasswordUserIsAskedToSignInWithEdsFirst() {
        Screen s = new Screen(HomeActivity.class, null).click("action_settings").click("Change email");
        // The dialog appears over SettingsActivity; the email form is never opened.
        assertEquals(SettingsActivity.class, s.front().getClass());
        assertEquals("Sign-in required", text(s, "tvDialogTitle"));
        s.click("closeButton");
        assertEquals(ActivationActivity.class, s.front().getClass());
    }
}
