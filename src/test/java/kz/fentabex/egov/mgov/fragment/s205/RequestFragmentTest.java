/*
 * Robolectric test of service P2.05, a marriage certificate looked up by the spouse's IIN. The
 * region and office are picked and the fee is confirmed and paid first. The status then reads
 * paid, and only after that is the request signed with EDS and moved to in processing.
 */
package kz.fentabex.egov.mgov.fragment.s205;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void marriageCertificateIsFoundByTheSpousesIinPaidThenSigned() throws Exception {
        Screen s = Services.open("P2.05");
        s.type("P205_iin_edittext", "870512400327").click("search_button");
        s.click("region_button").click("г. Алматы");
        s.click("nao_picker").click("Бостандық ауданының ХҚКО");
        s.click("sign_button").click("closeButton");   // the fee: continue
        s.click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ");
        Services.pay(s);
        // Before signing, the expected status is R.string.paid, a different string from
        // status_paid used where paying ends the flow.
        assertEquals(Services.str(R.string.paid), Services.status(s));
        Services.signWithEds(s.click("continue_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
        // The service name on the result card must match the catalogue name for P2.05 held by
        // ServiceListManager.
        assertEquals(ServiceListManager.getInstance(s.front()).getServiceById("P2.05").getName().toString(), String.valueOf(((TextView) s.find("container/textViewServiceName")).getText()));
    }
}
