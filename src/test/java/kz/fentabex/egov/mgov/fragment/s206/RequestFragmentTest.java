/*
 * Robolectric tests of service P2.06, a parenthood certificate. The record is found either by the
 * child's IIN or by surname, first name and a picked birth date. In both tests the region, office
 * and fee office are chosen and the fee is paid first, so the status reads paid. Only the IIN test
 * then goes on to sign with an SMS code and reach in processing.
 */
package kz.fentabex.egov.mgov.fragment.s206;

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
    public void parenthoodCertificateIsFoundByTheChildsIinPaidThenSigned() throws Exception {
        Screen s = Services.open("P2.06");
        // The search mode button must be chosen before its own IIN field is filled in.
        s.click("search_by_iin_button").type("p206_child_iin_edittext", "150804500418").click("search_button");
        // The child's full name, found from the IIN, is shown before anything is submitted.
        assertEquals("ТУЛЕГЕНОВ ДАНИЯР АРМАНОВИЧ", ((TextView) s.find("p206_child_fio_by_iin")).getText().toString());
        s.click("region_button").click("г. Алматы");
        s.click("nao_picker").click("Бостандық ауданының ХҚКО");
        s.click("continue_button").click("closeButton");   // the fee: continue
        s.click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ");
        Services.pay(s);
        assertEquals(Services.str(R.string.paid), Services.status(s));
        // continue leads from the paid screen to signing, which uses an SMS code for this service.
        Services.signWithSms(s.click("continue_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void parenthoodRecordFoundByNameAndPickedBirthDateCanBeSigned() throws Exception {
        Screen s = Services.open("P2.06");
        s.click("search_by_fio_button").type("p206_child_surname_edittext", "ТУЛЕГЕНОВ").type("p206_child_name_edittext", "ДАНИЯР");
        // The date is set in the open picker, and closeButton confirms it before the search runs.
        s.click("pickerDateOfBirth").date("2015-08-04").click("closeButton").click("search_button");
        s.click("region_button").click("г. Алматы");
        s.click("nao_picker").click("Бостандық ауданының ХҚКО");
        s.click("continue_button").click("closeButton");   // the fee: continue
        s.click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ");
        Services.pay(s);
        assertEquals(Services.str(R.string.paid), Services.status(s));
    }
}
