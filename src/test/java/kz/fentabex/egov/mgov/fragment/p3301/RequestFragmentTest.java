/*
 * Types three numbers into the one P33.01 field. A person's number shows the name, an
 * organisation's shows its name, and an unknown one shows "не найдена" with the request button
 * disabled. After a known number is typed again, the request is signed by SMS code and expected in
 * processing.
 */
package kz.fentabex.egov.mgov.fragment.p3301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void iinShowsThePersonAndBinTheOrganisationThenSignedBySmsCode() throws Exception {
        Screen s = ServiceOpener.open("P33.01");
        s.type("iin_edittext", "870512400321");
        assertTrue(s.show(), s.show().contains("ТУЛЕГЕНОВА САУЛЕ ЕРЛАНОВНА") && ServiceOpener.enabled(s, "request_button"));
        s.type("iin_edittext", "040340001283");
        assertTrue(s.show(), s.show().contains("ТОО «Алатау Строй»") && ServiceOpener.enabled(s, "request_button"));
        // An unknown number leaves the request button disabled.
        s.type("iin_edittext", "040340009999");
        assertTrue(s.show(), s.show().contains("не найдена"));
        assertFalse(ServiceOpener.enabled(s, "request_button"));
        // closeButton dismisses the not-found message before the person's number is typed again.
        Services.signWithSms(s.click("closeButton").type("iin_edittext", "870512400321").click("request_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }
}
