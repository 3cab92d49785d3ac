/*
 * Looks up an organisation by number on the P30.06 form and closes the date dialog. It checks the
 * organisation name and that the request button is enabled, then signs by SMS code and expects the
 * in-processing status.
 */
package kz.fentabex.egov.mgov.fragment.p3006;

import static org.junit.Assert.assertEquals;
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
    public void organisationFoundByBinAndDateSignedBySmsCode() throws Exception {
        Screen s = ServiceOpener.open("P30.06");
        // closeButton dismisses the date dialog without choosing another date.
        s.type("bin_edittext", "040340001283").click("find_button").click("inner_date_picker").click("closeButton");
        assertTrue(s.show(), s.show().contains("ТОО «Алатау Строй»") && ServiceOpener.enabled(s, "request_button"));
        Services.signWithSms(s.click("request_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }
}
