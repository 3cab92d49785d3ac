/*
 * Tests the home menu's support entries for a guest. The support info screen opens, and choosing a
 * support line asks for confirmation and then starts a dial intent with its number. The three
 * preference flags are set first so that HomeActivity opens on the home screen itself.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class CallSupportFragmentTest {
    @Test
    public void supportInformationAndTheChosenSupportLineOpenFromTheHomeMenu() {
        SharedPreferencesUtils.setLoggedAsGuest(RuntimeEnvironment.getApplication(), true);
        SharedPreferencesUtils.setLanguageChosen(RuntimeEnvironment.getApplication(), true);
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
        Screen s = new Screen(HomeActivity.class, null).click("action_support");
        assertNotNull(s.find("support_info"));
        s.back().click("action_call_support").click("tax_details");
        assertEquals("Do you want to call support? +77-000-000-002?", String.valueOf(((TextView) s.find("tvDialogMessage")).getText()));
        // The confirm control takes the click through its inner view with the id button.
        s.find("button1").findViewById(kz.fentabex.egov.mgov.R.id.button).performClick();
        // The started intent is read from the application's shadow. The hyphens of the displayed
        // number are dropped in the tel: URI.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+77000000002", dial.getDataString());
    }
}
