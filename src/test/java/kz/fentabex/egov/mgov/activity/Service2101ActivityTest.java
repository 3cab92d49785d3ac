/*
 * Pays a traffic penalty found by IIN through P21.01 and checks that the same search then finds no
 * penalties.
 */
package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;

@RunWith(RobolectricTestRunner.class)
public class Service2101ActivityTest {
    @Test
    public void penaltyFoundByIinIsPaidAndLeavesTheList() throws Exception {
        Screen s = Services.open("P21.01");
        s.click("By IIN").type("iin_edittext", Services.IIN).click("find_button");
        s.click("Превышение скорости (ст. 592 КоАП)").click("pay_button");
        // Services.pay confirms the payment on the page the gateway's WebView loaded.
        Services.pay(s);
        // After payment, the request's detail screen shows the paid status.
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
        // Goes back until the search form's button shows, at most four times, so the loop ends
        // even if it never appears.
        for (int i = 0; i < 4 && s.find("find_button") == null; i++) s.back();
        s.click("find_button");
        // The same search now finds nothing, since the only penalty was paid.
        assertNotNull(s.find(Services.str(R.string.penalties_not_found)));
    }
}
