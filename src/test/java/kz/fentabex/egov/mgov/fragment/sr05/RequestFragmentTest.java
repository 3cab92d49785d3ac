/*
 * Searches SR.05 by IIN and document code and expects the holder's name served for that pair to
 * appear on the result screen.
 */
package kz.fentabex.egov.mgov.fragment.sr05;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void documentFoundByIinAndCode() throws Exception {
        Screen s = ServiceOpener.open("SR.05");
        s.type("iin_edittext", "850314300122").type("code_edittext", "002241187651").click("iin_search_button");
        assertTrue(s.show(), s.show().contains("ТУЛЕГЕНОВ АРМАН"));
    }
}
