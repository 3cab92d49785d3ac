/*
 * Walks a guest on a new device from a service that needs an account, through account creation,
 * and back to sign-in. Guest mode and language are marked as chosen before home opens. The test
 * first tries a mismatched password repeat and checks that the server created no user. It then
 * fixes the repeat, closes the notices and signs in with the new account. The server is reset
 * after the test, which removes the account it created.
 */
package kz.fentabex.egov.mgov.fragment.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.activity.NotLoggedActivity;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CreateAccountFragmentTest {
    @After
    public void resetServer() throws Exception { Server.reset(); }

    /** A guest on a new device, asked to sign in for a service, creates an account and signs in with it. */
    @Test
    public void aGuestCreatesAnAccountThenSignsInWithIt() throws Exception {
        Screen.startServer();
        SharedPreferencesUtils.setLoggedAsGuest(RuntimeEnvironment.getApplication(), true);
        SharedPreferencesUtils.setLanguageChosen(RuntimeEnvironment.getApplication(), true);
        Screen s = new Screen(HomeActivity.class, null).click("closeButton").click("Health").click("Medical care").click("Doctor home call");
        // Opening the service without an account leads to the not-logged screen.
        assertEquals(NotLoggedActivity.class, s.front().getClass());
        s.click("buttonCreateAccount").type("iin_edittext", "870512400327").type("email_edittext", "aigerim@mail.example")
                .type("new_password_edittext", "Aigerim2024").type("repeat_password_edittext", "Aigerim2025").click("submit_button");
        assertTrue(s.show(), s.show().contains(RuntimeEnvironment.getApplication().getString(R.string.password_doesnt_match)));
        // After the mismatch, no user exists on the server for that IIN.
        assertNull(Server.user("870512400327"));
        // closeButton dismisses the mismatch notice; only the repeat field is retyped, and the
        // other fields keep the text typed earlier.
        s.click("closeButton").type("repeat_password_edittext", "Aigerim2024").click("submit_button");
        assertTrue(s.show(), s.show().contains(RuntimeEnvironment.getApplication().getString(R.string.account_created)));
        s.click("closeButton").type("username", "870512400327").type("pass", "Aigerim2024").click("user_agreement_checkbox").click("login");
        assertNotNull(s.show(), s.find("mobile"));   // signed in: a new account registers its phone next
    }
}
