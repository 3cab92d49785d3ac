/*
 * Tests P5.11, where the same button first looks up the typed cadastral number and then, once a
 * plot is found, starts signing. An unknown number keeps the field editable. A number whose lookup
 * failed is looked up again rather than signed.
 */
package kz.fentabex.egov.mgov.fragment.s511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    public void theCadastralNumberIsCheckedBeforeSigning() throws Exception {
        Screen s = Catalogue.open("P5.11");
        // Disabled while the cadastral field is empty.
        assertFalse(Catalogue.enabled(s, "button_get_cadastral_number"));
        s.type("cadastral_edittext", "20-315-011-999").click("button_get_cadastral_number");
        // An unknown number leaves the field editable for correction.
        assertTrue(s.show(), s.find("cadastral_edittext").isEnabled());
        s.back().type("cadastral_edittext", "20-315-011-045").click("button_get_cadastral_number");
        assertTrue(s.show(), s.find("cadastral_edittext").isEnabled());   // still correctable if signing is cancelled
        Services.signWithSms(s);   // the plot found, the same button goes on to signing
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void aNumberWhoseLookupFailedIsLookedUpAgainBeforeSigning() throws Exception {
        Screen s = Catalogue.open("P5.11");
        // The failed lookup's message is dismissed and the same unknown number submitted again.
        s.type("cadastral_edittext", "20-315-011-999").click("button_get_cadastral_number").back().click("button_get_cadastral_number");
        // No OTP option means the second tap looked up again instead of signing.
        assertFalse(s.show(), s.show().contains(Services.str(R.string.signing_option_OTP)));
    }
}
