/*
 * Tests of service P2.10, opened through ServiceOpener. Both search by the child's IIN. The first
 * chooses a region and an office, pays the fee through Services.pay, signs by SMS and checks the
 * status after each step. The second checks that the child's first name is filled in from the
 * citizen register.
 */
package kz.fentabex.egov.mgov.fragment.p210;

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
    public void childsBirthCertificateIsPaidThenSigned() throws Exception {
        Screen s = ServiceOpener.open("P2.10");
        // Choosing search_by_child shows the child's IIN field.
        s.click("search_by_child").type("p210_child_iin_edittext", "150305600123");
        s.click("region_button").click("г. Алматы").click("Бостандыкский район");
        // In this service pay_button, not continue_button, leads to the fee dialog.
        s.click("nao_picker").click("Бостандық ауданының ХҚКО").click("pay_button").click("closeButton");   // the fee: continue
        Services.pay(s.click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ"));
        assertEquals(Services.str(R.string.paid), Services.status(s));
        Services.signWithSms(s.click("continue_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void aChildIsFoundInTheCitizenRegister() throws Exception {
        Screen s = ServiceOpener.open("P2.10");
        // Only the IIN is typed; no search button is tapped.
        s.click("search_by_child").type("p210_child_iin_edittext", "220304600123");
        // The child's first-name field must be filled from the register.
        assertEquals("АМИНА", ((TextView) s.find("p210_child_firstname_edittext")).getText().toString());
    }
}
