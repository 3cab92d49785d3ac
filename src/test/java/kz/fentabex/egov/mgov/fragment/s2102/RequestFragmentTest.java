/*
 * Robolectric test of service P21.02, vehicle tax. A tax office, VIN, amount, vehicle type and tax
 * period are chosen, and the tax is paid through Services.pay. The test expects the paid status.
 */
package kz.fentabex.egov.mgov.fragment.s2102;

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
    public void vehicleTaxIsPaidForTheCarAndYear() throws Exception {
        Screen s = Services.open("P21.02");
        Services.pickTaxOffice(s, "tax_entity_component");
        s.type("vin_edittext", "XTA210990Y2765432").type("price_edittext", "7300");
        s.click("transport_type_picker").click("Passenger car");
        // The period is picked as last year's number worked out from today's date, so the label
        // exists whatever year the test runs in.
        s.click("tax_period_picker").click(String.valueOf(LocalDate.now().getYear() - 1)).click("pay_button");
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
    }
}
