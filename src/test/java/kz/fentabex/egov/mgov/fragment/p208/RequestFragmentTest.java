/*
 * One test of service P2.08, opened through ServiceOpener. A search by name and birth date finds a
 * record. A region and an office are then chosen, the fee is paid through Services.pay, and the
 * request is signed by SMS. Services.status must read paid after the payment and in processing
 * after signing.
 */
package kz.fentabex.egov.mgov.fragment.p208;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;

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
    public void foundAdoptionRecordIsPaidThenSigned() throws Exception {
        Screen s = ServiceOpener.open("P2.08");
        s.type("secondname_edittext", "ТУЛЕГЕНОВ").type("name_edittext", "ДАНИЯР").type("patronimic_edittext", "АРМАНОВИЧ").click("choose_from_date");
        ((DatePicker) s.find("closeButton").getRootView().findViewById(0)).updateDate(2016, 8, 12);
        s.click("closeButton").click("search_button");
        assertTrue(s.show(), s.find("region_button") != null && s.find("adopted_name_edittext") == null);   // found: no adoptive parent to enter
        s.click("region_button").click("г. Алматы").click("Бостандыкский район");
        s.click("nao_picker").click("Бостандық ауданының ХҚКО").click("continue_button").click("closeButton");   // the fee: continue
        // Services.pay receives the screen after both payee entries are picked.
        Services.pay(s.click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ"));
        assertEquals(Services.str(R.string.paid), Services.status(s));
        Services.signWithSms(s.click("continue_button"));
        // The screen dump is the message if the final status is wrong.
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }
}
