/*
 * Submits the P30.10 legal-name check with the same name in both languages and the No option. It
 * expects similar registered names to be listed with a sign button, and the SMS-signed request to
 * end in processing.
 */
package kz.fentabex.egov.mgov.fragment.sr10;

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
    public void similarLegalNamesAreListedThenTheSignedRequestIsInProcessing() throws Exception {
        Screen s = ServiceOpener.open("P30.10");
        s.type("legal_person_ru", "Алатау").type("legal_person_kz", "Алатау").click("radioNo").click("send");
        assertTrue(s.show(), s.show().contains("ТОО «Алатау Строй»") && s.find("sign_service") != null);
        Services.signWithSms(s.click("sign_service"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }
}
