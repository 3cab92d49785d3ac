package kz.fentabex.egov.mgov.fragment.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountFragmentTest {
    @After
    public void resetServer() throws Exception { Server.reset(); }

    /** Nothing in the app sends type "CreateAccount" yet; ActivationActivity opens it for a registered device. */
    @Test
    public void createAccountRegistersTheUser() throws Exception {
        Screen.signIn("850314300122", "Qwerty123");
        Screen s = new Screen(ActivationActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class).putExtra("type", "CreateAccount"))
                .type("iin_edittext", "950102300120").type("email_edittext", "new.user@mail.example")
                .type("new_password_edittext", "NewPass123").type("repeat_password_edittext", "NewPass123").click("submit_button");
        assertTrue(s.show(), s.show().contains(RuntimeEnvironment.getApplication().getString(R.string.account_created)));
        assertEquals("NewPass123", Server.str(Server.user("950102300120"), "password"));
    }
}
