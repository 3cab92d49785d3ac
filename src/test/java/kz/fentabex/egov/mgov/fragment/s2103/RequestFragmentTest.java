/*
 * Robolectric test of service P21.03. An amount of tax debt is paid for a tax office picked
 * through Services.pickTaxOffice, and the test expects the paid status.
 */
package kz.fentabex.egov.mgov.fragment.s2103;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void taxDebtIsPaidForTheChosenOffice() throws Exception {
        Screen s = Services.open("P21.03");
        Services.pickTaxOffice(s, "tax_entity_component");
        s.type("amount_edittext", "15000").click("pay_button");
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
    }
}
