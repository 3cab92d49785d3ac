/*
 * Tests of service P2.09, opened through ServiceOpener. The first searches by IIN, chooses a
 * region and an office, pays and signs by SMS, checking the status after each step. The second
 * taps the office picker before any region is chosen, and checks that the picker stays empty while
 * the form stays usable. The office is then shown once a region is chosen.
 */
package kz.fentabex.egov.mgov.fragment.p209;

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
    public void divorceFoundByTheSpousesIinIsPaidThenSigned() throws Exception {
        Screen s = ServiceOpener.open("P2.09");
        // Search by IIN is chosen in type_button before the IIN field is filled.
        s.click("type_button").click("Search by IIN").type("iin_edittext", "860722400178").click("search_button");
        s.click("region_button").click("г. Алматы").click("Бостандыкский район");
        s.click("nao_picker").click("Бостандық ауданының ХҚКО").click("continue_button").click("closeButton");   // the fee: continue
        Services.pay(s.click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ"));
        assertEquals(Services.str(R.string.paid), Services.status(s));
        Services.signWithSms(s.click("continue_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void naoPickerTappedBeforeARegionIsPickedClosesAndTheFormGoesOn() throws Exception {
        Screen s = ServiceOpener.open("P2.09");
        s.click("type_button").click("Search by IIN").type("iin_edittext", "870512400327").click("search_button");   // no divorce record
        s.click("nao_picker");   // no region yet: nothing to load
        // An empty picker text shows the early tap chose nothing, and the screen stayed on the
        // form.
        assertEquals(s.show(), "", ((TextView) s.find("nao_picker")).getText().toString());
        s.click("region_button").click("г. Алматы").click("Бостандыкский район");
        // The office picker now opens, because a region is set.
        s.click("nao_picker").click("Бостандық ауданының ХҚКО");
        // The field shows a different label from the list entry tapped.
        assertEquals(s.show(), "ЦОН Бостандыкского района", ((TextView) s.find("nao_picker")).getText().toString());
    }
}
