/*
 * Looks up SR.03 licences by IIN, opens the listed "Medical activity" entry and expects its detail
 * screen to contain the served value 18012345.
 */
package kz.fentabex.egov.mgov.fragment.sr03;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void licenceFoundByIinOpensItsDetail() throws Exception {
        Screen s = ServiceOpener.open("SR.03");
        s.type("iin_edittext", "850314300122").click("iin_search_button");
        s.click("Medical activity");
        assertTrue(s.show(), s.show().contains("18012345"));
    }
}
