/*
 * Opens each service that needs only the user's own IIN and checks that getIIN and the signed
 * params carry that IIN. Each is then signed, P30.04 by EDS through request_button and the rest by
 * SMS through continue_button, and must end in processing. A second test checks that P10.01 and
 * P10.02 trim a typed IIN with a trailing space.
 */
package kz.fentabex.egov.mgov.fragment.s704;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.Catalogue;

/** The services that ask only for the user's own IIN (P7.04-06, P10.01/02, P30.04 and the four written for P5.14, P6.04, P6.08, P6.24). */
@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void eachSignedWithTheUsersIinIsInProcessing() throws Exception {
        // One test for all ten codes; a failure shows which code broke through the message.
        for (String code : new String[]{"P7.04", "P7.05", "P7.06", "P10.01", "P10.02", "P30.04", "P5.14", "P6.04", "P6.08", "P6.24"}) {
            Screen s = Catalogue.open(code);
            ButtonSignService.ButtonSignServiceInterface f = Catalogue.fragment(s);
            // The code is the assertion message so the failing service is named.
            assertEquals(code, "850314300122", f.getIIN());
            assertTrue(code + s.show(), f.getParamsForEDS().toString().contains("850314300122"));
            // P30.04 has its own button and EDS signing; every other code uses continue_button and
            // SMS.
            if (code.equals("P30.04")) Services.signWithEds(s.click("request_button"));
            else Services.signWithSms(s.click("continue_button"));
            assertEquals(code + s.show(), Services.str(R.string.in_processing), Services.status(s));
        }
    }

    @Test
    public void p10IinTypedWithASpaceIsSentTrimmed() throws Exception {
        for (String code : new String[]{"P10.01", "P10.02"}) {
            Screen s = Catalogue.open(code);
            // A trailing space after the twelve digits.
            s.type("iin_edittext", "850314300122 ");
            ButtonSignService.ButtonSignServiceInterface f = Catalogue.fragment(s);
            // Both the param and getIIN must come out trimmed to twelve digits.
            assertEquals(code, "850314300122", f.getParamsForEDS().getString("declarantUin"));
            assertEquals(code, "850314300122", f.getIIN());
        }
    }
}
