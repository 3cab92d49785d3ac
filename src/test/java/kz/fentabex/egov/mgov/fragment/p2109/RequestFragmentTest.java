/*
 * Drives the P21.09 payment form in Robolectric from start to finish. It types a number and an
 * amount, checks the organisation name that the number brings up, walks the nested code pickers,
 * chooses a tax office and pays. It then expects the paid status text.
 */
package kz.fentabex.egov.mgov.fragment.p2109;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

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
    public void taxOfAnOrganisationIsPaid() throws Exception {
        Screen s = ServiceOpener.open("P21.09");
        s.type("iin_edittext", "040340001283").type("price_edittext", "2500");
        // The name is read right after typing, so the lookup for the typed number must already
        // have filled the description field.
        assertEquals("ТОО «Алатау Строй»", ((TextView) s.find("description")).getText().toString());
        s.click("knp_picker").click("Taxes and payments").click("kbk_picker").click("Property taxes").click("Land tax");
        Services.pickTaxOffice(s, "tax_entity_component");
        Services.pay(s.click("pay_button"));
        // s.show() is the failure message, so a mismatch prints the whole screen.
        assertEquals(s.show(), Services.str(R.string.status_paid), Services.status(s));
    }
}
