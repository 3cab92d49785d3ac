/*
 * Robolectric test of service P2.04, a birth certificate. The child's IIN fills in the birth date.
 * The parents' names are typed and the fee notice is confirmed. The tax office and fee are picked,
 * the request is signed with an SMS code and then paid, and the test expects the paid status.
 */
package kz.fentabex.egov.mgov.fragment.s204;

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
    public void birthCertificateIsSignedBySmsCodeThenPaid() throws Exception {
        Screen s = Services.open("P2.04");
        s.type("editTextBornIIN", "150804500418");
        // The date picker is filled from the child's IIN alone, in day-month-year form with
        // dashes.
        assertEquals("04-08-2015", ((TextView) s.find("pickerDateOfBirth")).getText().toString());
        s.type("editTextFatherLastName", "ТУЛЕГЕНОВ").type("editTextFatherFirstName", "АРМАН");
        s.type("editTextMotherLastName", "ТУЛЕГЕНОВА").type("editTextMotherFirstName", "АЙГЕРИМ");
        s.click("continue_button").click("closeButton");   // the fee: continue
        s.click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ").click("Мемлекеттік баж").click("АХАЖ тіркеу үшін баж");
        // This service is signed with an SMS code through Services.signWithSms, unlike the
        // EDS-signed ones.
        Services.signWithSms(s);
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
    }
}
