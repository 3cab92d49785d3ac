/*
 * Sends a P3.16 request by picking the user's own estate from the list the send button brings up.
 * It checks that continuing is enabled, signs by SMS code and expects the in-processing status.
 */
package kz.fentabex.egov.mgov.fragment.p316;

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
    public void ownEstateSignedBySmsCode() throws Exception {
        Screen s = ServiceOpener.open("P3.16");
        // The address row is clicked by its full displayed text.
        s.click("sendrequest").click("г. Алматы, Бостандыкский р-н, пр. Абая, д. 52, кв. 17");
        assertTrue(s.show(), ServiceOpener.enabled(s, "continue_button"));
        Services.signWithSms(s.click("continue_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }
}
