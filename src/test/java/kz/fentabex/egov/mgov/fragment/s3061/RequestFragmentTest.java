/*
 * Tests the P3.061 certificate request made for a child. The child IIN field appears only after
 * sign_for_child. The registry's answer on the typed IIN decides whether the not_child message
 * shows, and a region must be picked before the parameters and signing go through. A second test
 * checks that a rejected child never reaches the signing options.
 */
package kz.fentabex.egov.mgov.fragment.s3061;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
    public void aRequestForAChildNeedsTheRegistrysConfirmationAndARegion() throws Exception {
        Screen s = Catalogue.open("P3.061");
        // The child IIN field does not exist before sign_for_child is tapped.
        assertNull(s.find("child_iin_edittext"));
        s.click("sign_for_child").type("child_iin_edittext", "920721400454");
        // The rejected IIN raises the not_child text; back dismisses it before the second IIN is
        // typed.
        assertTrue(s.show(), s.show().contains(s.front().getString(R.string.not_child)));
        s.back().type("child_iin_edittext", "150612500347");
        assertFalse(s.show(), s.show().contains(s.front().getString(R.string.not_child)));
        s.click("region_picker").click("Almaty");
        // Picking a region clears the region warning.
        assertNull(s.find("region_warning_text_view"));
        JSONObject p = ((RequestFragment) Catalogue.fragment(s)).getParamsForEDS();
        // Region, relationship and child IIN are joined with spaces for one comparison.
        assertEquals("75 CHILD 150612500347", p.get("region") + " " + p.get("relationship") + " " + p.get("iin"));
        Services.signWithSms(s.click("get_certificate_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void aChildTheRegistryRejectedIsNotSigned() throws Exception {
        Screen s = Catalogue.open("P3.061");
        s.click("sign_for_child").type("child_iin_edittext", "920721400454").back().click("region_picker").click("Almaty").click("get_certificate_button");
        // No OTP option on screen means the signing choice was never offered.
        assertFalse(s.show(), s.show().contains(Services.str(R.string.signing_option_OTP)));
        assertTrue(s.show(), s.find("iin_child_warning_text_view").isShown());
    }
}
