/*
 * Checks that the P65.04 send button stays disabled until an organisation name is typed. It then
 * signs by SMS code and expects the in-processing status.
 */
package kz.fentabex.egov.mgov.fragment.p6504;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
    public void organisationNameIsSignedBySmsCode() throws Exception {
        Screen s = ServiceOpener.open("P65.04");
        assertFalse(ServiceOpener.enabled(s, "send_button"));
        Services.signWithSms(s.type("org_name_edittext", "ТОО «Алатау Строй»").click("send_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }
}
