/*
 * One test of sign-in by SMS code. The code field and its timer are absent until the first tap on
 * buttonSignWithOTP sends a code. The test reads that code from Server.lastOtp, types it, and taps
 * the same button again to sign in. It must end on the channel choice, shown by switchSms, with
 * the IIN stored in preferences.
 */
package kz.fentabex.egov.mgov.fragment.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class OTPFragmentTest {
    @Test
    public void smsCodeSignInGoesOnToTheChannelChoice() {
        Screen s = SignInPages.open().click("tab_otp").type("userIin", "850314300122").type("userPhone", "7011234567")
                .click("user_agreement_checkbox_otp");
        assertNull("no code field before the code is sent", s.find("secretCode"));
        assertNull("no timer before the code is sent", s.find("progress"));
        s.click("buttonSignWithOTP");
        // The phone is typed as "7011234567" but looked up as "77011234567", the form under which
        // the Server records the code. A null result means no code was sent.
        String code = Server.lastOtp("77011234567");
        assertNotNull(s.show(), code);
        assertNotNull("the code's timer runs", s.find("progress"));
        // The same button that sent the code now submits it.
        s.type("secretCode", code).click("buttonSignWithOTP");
        assertNotNull(s.show(), s.find("switchSms"));
        assertEquals("850314300122", SharedPreferencesUtils.getIin(RuntimeEnvironment.getApplication()));
    }
}
