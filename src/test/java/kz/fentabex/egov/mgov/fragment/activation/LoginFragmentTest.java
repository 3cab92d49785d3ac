package kz.fentabex.egov.mgov.fragment.activation;

import static kz.fentabex.egov.mgov.fragment.activation.SignInPages.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private Screen signIn(String iin, String password) {
        return SignInPages.open().type("username", iin).type("pass", password).click("user_agreement_checkbox").click("login");
    }

    @Test
    public void theAgreementLinkShowsTheServersText() {
        Screen s = await(SignInPages.open().click("user_agreement_text"), "userAgreementText");
        assertTrue(s.show(), s.show().contains("User agreement."));
    }

    @Test
    public void passwordSignInFetchesTheProfileAndOpensHomeSignedIn() {
        Screen s = await(signIn("850314300122", "Qwerty123"), "sign").click("sign");
        await(s, "textViewUserFullName");
        assertTrue(s.show(), s.show().contains("АРМАН ТУЛЕГЕНОВ"));
        s.click("continueButton");
        assertEquals(HomeActivity.class, s.front().getClass());
        assertFalse(SharedPreferencesUtils.getLoggedAsGuest(RuntimeEnvironment.getApplication()));
        assertTrue(SharedPreferencesUtils.isRegistered(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrongPasswordShowsTheError() {
        Screen s = signIn("850314300122", "Wrong12345");
        assertTrue(s.show(), s.show().contains("Invalid"));
    }
}
