/*
 * Robolectric test of service P21.04, land tax. A tax type, a purpose, the current year and a tax
 * office are chosen, an amount is typed and paid, and the test expects the paid status.
 */
package kz.fentabex.egov.mgov.fragment.s2104;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void landTaxIsPaidWithItsPurposeAndYear() throws Exception {
        Screen s = Services.open("P21.04");
        s.click("tax_type_btn").click("Жер салығы");
        s.click("purpose_button").click("Салық төлеу");
        // The period label is the current year worked out at run time, so the test does not depend
        // on a fixed year.
        s.click("tax_period_button").click(String.valueOf(LocalDate.now().getYear()));
        Services.pickTaxOffice(s, "tax_entity_component");
        s.type("price_edittext", "4200").click("pay_button");
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
    }
}
