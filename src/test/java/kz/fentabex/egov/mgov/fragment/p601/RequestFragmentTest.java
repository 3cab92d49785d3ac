/*
 * Opens P6.01, searches by the user's own number with no input, signs by SMS code and expects the
 * in-processing status.
 */
package kz.fentabex.egov.mgov.fragment.p601;

import static org.junit.Assert.assertEquals;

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
    public void ownIinIsSignedBySmsCode() throws Exception {
        Screen s = ServiceOpener.open("P6.01");
        Services.signWithSms(s.click("search_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }
}
