/*
 * Tests of the password change screen against the stub server. Before each test, open() starts and
 * resets the server, signs in with Qwerty123 and goes to Change password in settings, so every
 * test begins from the same password. A wrong old password shows the server's error, and the right
 * one changes the password, after which a token can be obtained with the new password. A repeat
 * that differs is refused, and the old password still obtains a token.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.utils.SSOUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {
    private Screen s;

    @Before
    public void open() throws Exception {
        Screen.startServer();
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
        s = new Screen(HomeActivity.class, null).click("action_settings").click("Change password");
    }

    /**
     * Reads the message of the dialog shown after submitting.
     */
    private String dialogMessage() { return String.valueOf(((TextView) s.find("tvDialogMessage")).getText()); }

    @Test
    public void aWrongOldPasswordShowsTheServersErrorAndTheRightOneChangesIt() throws Exception {
        s.type("old_password_edittext", "Wrong1234").type("new_password_edittext", "Newpass123").type("repeat_password_edittext", "Newpass123");
        s.click("submit_button");
        assertEquals("The current password is wrong", dialogMessage());
        // Going back closes the error dialog. The new and repeat fields keep their values, so only
        // the old password is typed again.
        s.back().type("old_password_edittext", "Qwerty123").click("submit_button");
        assertEquals("Password changed successfully", dialogMessage());
        // After a successful change, the old password field is cleared.
        assertEquals("", String.valueOf(((TextView) s.find("old_password_edittext")).getText()));
        // A token obtained with the new password shows that the server took the change.
        assertNotNull(SSOUtils.requestGenerateToken(RuntimeEnvironment.getApplication(), "850314300122", "Newpass123"));
    }

    @Test
    public void aRepeatThatDiffersIsRefusedBeforeAnythingIsSent() throws Exception {
        s.type("old_password_edittext", "Qwerty123").type("new_password_edittext", "Newpass123").type("repeat_password_edittext", "Newpass124");
        s.click("submit_button");
        assertEquals("Password does not match", dialogMessage());
        // The old password still obtains a token, so the change never reached the server.
        assertNotNull(SSOUtils.requestGenerateToken(RuntimeEnvironment.getApplication(), "850314300122", "Qwerty123"));
    }
}
