package kz.fentabex.egov.mgov.fragment.sr08;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceStartC;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void pharmaciesForAChosenMedicine() throws Exception {
        Screen s = ServiceStartC.open("SR.08");
        s.type("medicine_name_edittext", "xyz").click("search_button");
        assertTrue(s.show(), s.show().contains(s.front().getString(R.string.no_medicines_found)));
        s.back();
        s.type("medicine_name_edittext", "парацетамол").click("search_button");
        s.click("Парацетамол 500 мг №10");
        s.click("search_pharmachies_button").click("Аптека «Здоровье»");
        assertTrue(s.show(), s.show().contains("пр. Абая, 48"));
    }
}
