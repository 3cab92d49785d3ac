/*
 * Robolectric test of service K10.04. An operation type is picked, and the account code, amount
 * and payer IIN are typed. The payment is made through Services.pay, and the resulting status must
 * equal the paid status string.
 */
package kz.fentabex.egov.mgov.fragment.s1004;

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
    public void contributionIsPaidToTheAccount() throws Exception {
        Screen s = Services.open("K10.04");
        s.click("select_operation_type").click("Mandatory pension contributions");
        s.type("account_code_edittext", "KZ123456789012345678").type("amount_edittext", "12000").type("iin_edittext", Services.IIN);
        s.click("pay_button");
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
    }
}
