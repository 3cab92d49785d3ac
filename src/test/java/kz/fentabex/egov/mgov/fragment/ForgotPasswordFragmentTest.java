/*
 * Checks that asking for a password reminder from the sign-in pages shows the sent notice, and
 * that the stub server records a mail carrying the password. The server is reset after the test,
 * so the mail and any state it changed do not carry over into other tests.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.activation.SignInPages;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordFragmentTest {
    @After
    public void resetServer() throws Exception { Server.reset(); }

    @Test
    public void forgotPasswordMailsTheReminder() {
        Screen s = SignInPages.open().click("forgot_password").type("username", "850314300122").click("submit_button");
        assertTrue(s.show(), s.show().contains(RuntimeEnvironment.getApplication().getString(R.string.forgot_password_sent)));
        assertTrue(Server.lastMail("arman.tulegenov@mail.example").contains("Qwerty123"));
    }
}
