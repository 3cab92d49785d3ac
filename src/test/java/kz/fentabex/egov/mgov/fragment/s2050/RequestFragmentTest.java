/*
 * Robolectric test of service P20.50, a real-estate order. The order is found by its title
 * document number, and the amount from the stub data is checked. The order is paid through
 * Services.pay, and the test expects the paid status.
 */
package kz.fentabex.egov.mgov.fragment.s2050;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void realEstateOrderIsFoundAndPaid() throws Exception {
        Screen s = Services.open("P20.50");
        s.type("title_document_edittext", "RN-2024-000517").click("get_button");
        assertEquals("3200.00", ((TextView) s.find("amount_textview")).getText().toString());
        s.click("pay_button");
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
    }
}
