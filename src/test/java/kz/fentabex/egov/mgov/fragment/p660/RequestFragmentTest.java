/*
 * Opens P6.60, continues, signs by SMS code and expects the in-processing status.
 */
package kz.fentabex.egov.mgov.fragment.p660;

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
    public void requestIsSignedBySmsCode() throws Exception {
        Screen s = ServiceOpener.open("P6.60");
        Services.signWithSms(s.click("continue_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }
}
