package kz.fentabex.egov.mgov.fragment.s230;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    /** The inbox's request offers to continue the application; its form is signed by the signing service and sent, and then the offer is gone and its status has moved on. */
    @Test
    public void continuedFromTheInboxSignedBySigningServiceAndSent() throws Exception {
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
        Screen s = new Screen(HomeActivity.class, null).click("action_one_inbox").click("request_history_row").click("Marriage registration");
        s.click("Continue");
        assertEquals("52/1", ((TextView) s.find("house_textview")).getText().toString());   // building and housing of the registered address
        s.click("festive_checkbox").click("next_button");
        for (int i = 0; i < 40 && s.find("request_status_textview") == null; i++) s.settle();   // the signing service makes the user's key first
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
        s.back().back().back().click("Marriage registration");   // from the result, the form and the request to the list
        assertNull(s.find("Continue"));
        assertEquals(Services.str(R.string.in_processing), ((TextView) s.find("textViewStatus")).getText().toString());   // its status moved on
    }

    /** With the state fee paid by the user (the pay box, its payment code and tax office), the sent application's result screen opens too. */
    @Test
    public void continuedWithTheFeePaidOpensItsResult() throws Exception {
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
        Screen s = new Screen(HomeActivity.class, null).click("action_one_inbox").click("request_history_row").click("Marriage registration");
        s.click("Continue").click("pay_checkbox").click("knp_picker").click("State duty").click("kno_picker").click("УГД по Бостандыкскому району");
        s.click("next_button");
        for (int i = 0; i < 40 && s.find("request_status_textview") == null; i++) s.settle();
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }
}
