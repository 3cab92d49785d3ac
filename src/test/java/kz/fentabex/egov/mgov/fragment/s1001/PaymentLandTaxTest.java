/*
 * Robolectric test of service K10.01, paying a receipt at a payment centre. A city and a centre
 * are picked, an account number is entered, and the receipt amount from the stub data is checked.
 * The test then presses pay, completes the payment through Services.pay, and expects the paid
 * status text.
 */
package kz.fentabex.egov.mgov.fragment.s1001;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;

@RunWith(RobolectricTestRunner.class)
public class PaymentLandTaxTest {
    @Test
    public void landTaxReceiptOfThePaymentCentreIsPaid() throws Exception {
        Screen s = Services.open("K10.01");
        s.click("city_picker").click("Алматы");
        s.click("city_payment_center").click("Алсеко");
        s.type("account_number", "1234567").click("show_receipt_button");
        // The amount is compared as shown text, so its formatting, two decimals here, is part of
        // the check.
        assertEquals("1840.25", ((TextView) s.find("amount")).getText().toString());
        s.click("pay_button");
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
    }
}
