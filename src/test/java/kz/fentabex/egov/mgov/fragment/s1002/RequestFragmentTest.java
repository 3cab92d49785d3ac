/*
 * Robolectric test of service K10.02, topping up a mobile number. An operator is chosen and the
 * number, amount and payer IIN are typed. After the pay button and Services.pay, the status must
 * read as paid.
 */
package kz.fentabex.egov.mgov.fragment.s1002;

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
    public void mobilePhoneIsToppedUp() throws Exception {
        Screen s = Services.open("K10.02");
        s.click("select_operator_button").click("Kcell");
        s.type("mobile_edittext", "7011234567").type("price_edittext", "1000").type("iin_edittext", Services.IIN);
        s.click("pay_button");
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
    }
}
