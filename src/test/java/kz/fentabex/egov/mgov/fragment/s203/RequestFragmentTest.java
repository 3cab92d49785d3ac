/*
 * Robolectric test of service P2.03, marriage registration. Typing the partner's IIN fills in the
 * partner's first name. Going on confirms the fee notice, and the tax office, payment kind and fee
 * are picked by their visible texts. The request is signed with EDS, paid, and its status must
 * read as paid.
 */
package kz.fentabex.egov.mgov.fragment.s203;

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
    public void marriageRegistrationIsSignedThenPaidOnTheBillingPage() throws Exception {
        Screen s = Services.open("P2.03");
        s.type("iin_partner_edtitext", "870512400327");
        // The first name is filled in from the typed IIN alone, without pressing any button.
        assertEquals("АЙГЕРИМ", ((TextView) s.find("firstname_partner_edittext")).getText().toString());
        s.click("next_button").click("closeButton");   // the fee: continue
        s.click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ").click("Мемлекеттік баж").click("АХАЖ тіркеу үшін баж");
        Services.signWithEds(s);
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), ((TextView) s.find("request_status_textview")).getText().toString());
    }
}
