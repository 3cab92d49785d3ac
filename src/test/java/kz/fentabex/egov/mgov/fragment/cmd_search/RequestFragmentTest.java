/*
 * Tests of the CMDSearch service, opened through Catalogue. Typing an IIN alone shows the person's
 * full name. request_button then checks the IIN against the mobile citizens base and reports found
 * or not found. The second test switches to guest mode after the service opens, and checks that
 * lookups still work and that an unknown IIN shows the 404 message.
 */
package kz.fentabex.egov.mgov.fragment.cmd_search;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.Catalogue;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void anIinIsLookedUpThenSearchedInTheMobileCitizensBase() throws Exception {
        Screen s = Catalogue.open("CMDSearch");
        s.type("iin_edittext", "850314300122");
        // The name appears from typing alone; no button has been tapped yet.
        assertTrue(s.show(), s.show().contains("ТУЛЕГЕНОВ АРМАН СЕРИКОВИЧ"));
        s.click("request_button");
        assertTrue(s.show(), s.show().contains(s.front().getString(R.string.cmdsearch_found)));
        // Once a result is shown the IIN field is gone, so newrequest_button1 must be tapped to
        // bring it back for a second search.
        assertNull(s.find("iin_edittext"));
        s.click("newrequest_button1").type("iin_edittext", "781105300788").click("request_button");
        assertTrue(s.show(), s.show().contains(s.front().getString(R.string.cmdsearch_not_found)));
    }

    @Test
    public void aGuestLooksAnIinUpAndAnUnknownIinGetsTheNotFoundMessage() throws Exception {
        Screen s = Catalogue.open("CMDSearch");
        // The guest flag is set after Catalogue.open, so only the lookups below run as a guest.
        SharedPreferencesUtils.setLoggedAsGuest(s.front(), true);   // MgovRequest then sends code "passthrough" and no session
        s.type("iin_edittext", "850314300122");
        assertTrue(s.show(), s.show().contains("ТУЛЕГЕНОВ АРМАН СЕРИКОВИЧ"));
        // Retyping into the same field starts a new lookup, and for this IIN the 404 text is
        // expected.
        s.type("iin_edittext", "010101500001");
        assertTrue(s.show(), s.show().contains(s.front().getString(R.string.data_not_found_404)));
    }
}
