/*
 * Tests of a budget payment service. Choosing the tax office and the payment purpose and then
 * paying brings the request to paid. Under the kk locale, the agency field shows its Kazakh name.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;

@RunWith(RobolectricTestRunner.class)
public class DefaultServicePayRequestFragmentTest {
    @Test
    public void aBudgetPaymentIsPaidOnTheBillingPage() throws Exception {
        Screen s = Services.open("P20.45");
        Services.pickTaxOffice(s, "tax_entity_component");
        // The payment purpose is picked from a two-level list before pay_button is pressed.
        s.click("knp_view").click("Мемлекеттік баж").click("АХАЖ тіркеу үшін баж").click("pay_button");
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
    }

    @Test
    @Config(qualifiers = "kk")
    public void aKazakhUserSeesTheAgencyInKazakh() throws Exception {
        Screen s = Services.open("P20.45");
        assertEquals("ҚМ Мемлекеттік кірістер комитеті", ((TextView) s.find("agency_edittext")).getText().toString());
    }
}
