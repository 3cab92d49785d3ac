/*
 * Enters a debtor's IIN in SR.14 and, after continuing, expects the departure ban record served
 * for it, identified by its served reference.
 */
package kz.fentabex.egov.mgov.fragment.sr14;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void departureBanFoundForADebtor() throws Exception {
        Screen s = ServiceOpener.open("SR.14");
        s.type("editTextIin", "781105300788").click("continue_button");
        assertTrue(s.show(), s.show().contains("02-1907-0043"));
    }
}
