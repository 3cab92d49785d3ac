/*
 * Tests P40.40. Continue lists the user's estates, and the button to go on stays disabled until
 * one is tapped. The chosen estate's code and the user's IIN are then in the signed params, and
 * SMS signing leaves the request in processing.
 */
package kz.fentabex.egov.mgov.fragment.s4040;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.fragment.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void theUsersEstatesAreListedAndTheChosenOneIsSigned() throws Exception {
        Screen s = Catalogue.open("P40.40");
        // Before continue the follow-up button is not on screen at all.
        assertFalse(s.show().contains("continue_button_after_choose_estate"));
        s.click("continue_button");
        // The estate list is shown but nothing is chosen yet, so the button stays disabled.
        assertFalse(Catalogue.enabled(s, "continue_button_after_choose_estate"));
        s.click("г. Алматы, мкр. Орбита-1, 12");
        assertTrue(Catalogue.enabled(s, "continue_button_after_choose_estate"));
        JSONObject p = ((RequestFragment) Catalogue.fragment(s)).getParamsForEDS();
        // Estate code and user IIN joined with spaces.
        assertEquals("200000987654321 850314300122", p.get("rca") + " " + p.get("iin"));
        Services.signWithSms(s.click("continue_button_after_choose_estate"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }
}
