/*
 * Looks up another person's IIN on P3.14, then checks the found name, the enabled button, the IIN
 * in the signed params and the final in-processing status after EDS signing.
 */
package kz.fentabex.egov.mgov.fragment.s314;

import static org.junit.Assert.assertEquals;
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
    public void anotherPersonIsLookedUpAndTheCertificateForThemIsSigned() throws Exception {
        Screen s = Catalogue.open("P3.14");
        // find_person queries the typed IIN; the button enables only once a person is found.
        s.type("iin_edittext", "870909400219").click("find_person");
        assertTrue(s.show(), s.show().contains("САУЛЕ"));
        assertTrue(Catalogue.enabled(s, "get_certificate_button"));
        assertTrue(((RequestFragment) Catalogue.fragment(s)).getParamsForEDS().toString().contains("870909400219"));
        // This service is signed by EDS, not SMS.
        Services.signWithEds(s.click("get_certificate_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }
}
