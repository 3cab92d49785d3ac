/*
 * Registers a person at the user's own estate on the P40.42 form. It picks the region and address,
 * continues, and chooses the listed person. It checks that the sign button appears, signs by SMS
 * code and expects the in-processing status.
 */
package kz.fentabex.egov.mgov.fragment.p4042;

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
    public void personRegisteredAtOwnEstateSignedBySmsCode() throws Exception {
        Screen s = ServiceOpener.open("P40.42");
        s.click("region_picker").click("Almaty").click("г. Алматы, пр. Абая, д. 52, кв. 17").click("continue_button");
        // The row's text joins the name, the IIN and the registration kind.
        s.click("ТУЛЕГЕНОВА АЯЛА АРМАНОВНА, IIN 150305600123 (constantly)");
        assertTrue(s.show(), s.find("sign_button") != null);
        Services.signWithSms(s.click("sign_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }
}
