/*
 * Robolectric tests of service P20.30. The first pays an amount for a tax office chosen through
 * Services.pickTaxOffice and expects the paid status. The second checks that an amount of only a
 * decimal point leaves the pay button disabled.
 */
package kz.fentabex.egov.mgov.fragment.s2030;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void paymentIsMadeForTheChosenOffice() throws Exception {
        Screen s = Services.open("P20.30");
        Services.pickTaxOffice(s, "tax_entity_component");
        s.type("price_edittext", "2500").click("pay_button");
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
    }

    @Test
    public void anAmountStartedWithItsDecimalPointKeepsPayDisabled() throws Exception {
        Screen s = Services.open("P20.30");
        Services.pickTaxOffice(s, "tax_entity_component");
        s.type("price_edittext", ".");
        // pay_button is a wrapper; its inner view with id button is the one whose enabled state
        // counts.
        assertFalse(s.find("pay_button").findViewById(R.id.button).isEnabled());
    }
}
