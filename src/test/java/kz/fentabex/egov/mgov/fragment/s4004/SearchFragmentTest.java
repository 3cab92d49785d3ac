/*
 * Tests the P40.04 search for a child. The typed IIN is checked against the registry before any
 * request is built. A rejected IIN shows child_iins_not_valids, and an accepted one yields params
 * pairing the child's IIN with the declarant's. A second test checks that continuing with a
 * rejected child shows a warning and offers no signing option.
 */
package kz.fentabex.egov.mgov.fragment.s4004;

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
public class SearchFragmentTest {
    @Test
    public void aChildIsCheckedInTheRegistryBeforeTheRequest() throws Exception {
        Screen s = Catalogue.open("P40.04");
        // "For a child" reveals the partner IIN field used for the child.
        s.click("type_button").click("For a child").type("inn_partner_edittext", "920721400454");
        assertTrue(s.show(), s.show().contains(s.front().getString(R.string.child_iins_not_valids)));
        // back closes the rejection message before the valid IIN is typed.
        s.back().type("inn_partner_edittext", "150612500347");
        assertFalse(s.show(), s.show().contains(s.front().getString(R.string.child_iins_not_valids)));
        JSONObject p = ((SearchFragment) Catalogue.fragment(s)).getParamsForEDS();
        // Relationship, child IIN and the user's own IIN as declarant, joined with spaces.
        assertEquals("CHILD 150612500347 850314300122", p.get("relationship") + " " + p.get("iin") + " " + p.get("declarantUin"));
        Services.signWithSms(s.click("continue_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void aChildTheRegistryRejectedIsNotSigned() throws Exception {
        Screen s = Catalogue.open("P40.04");
        // Continue is tapped after dismissing the rejection, with the bad IIN still in the field.
        s.click("type_button").click("For a child").type("inn_partner_edittext", "920721400454").back().click("continue_button");
        assertFalse(s.show(), s.show().contains(Services.str(R.string.signing_option_OTP)));
        // The field's warning shows instead of the signing dialog.
        assertTrue(s.show(), s.find("iin_partner_warning_text_view").isShown());
    }
}
