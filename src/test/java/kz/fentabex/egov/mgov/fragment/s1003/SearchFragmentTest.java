/*
 * Robolectric test of service K10.03. A landline receipt is looked up by phone number, and the
 * personal account number returned by the stub server is checked. The amount is typed and paid
 * through Services.pay, and the test expects the paid status.
 */
package kz.fentabex.egov.mgov.fragment.s1003;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    @Test
    public void landlineReceiptIsFoundByPhoneAndPaid() throws Exception {
        Screen s = Services.open("K10.03");
        s.type("phone_edittext", "7272501234").click("send_button");
        assertEquals("0012345678", ((TextView) s.find("personal_number_edittext")).getText().toString());
        s.type("price_edittext", "2850.50").click("pay_button");
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
        // Starting a new request must empty the phone field, so the next search does not reuse the
        // previous number.
        assertEquals("", ((TextView) s.click("new_request_button").find("phone_edittext")).getText().toString());
    }
}
