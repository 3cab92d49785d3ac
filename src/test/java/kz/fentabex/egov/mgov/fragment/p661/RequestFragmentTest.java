package kz.fentabex.egov.mgov.fragment.p661;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void pensionReserveStatusOnTodaysDate() throws Exception {
        Screen s = ServiceOpener.open("P6.61");
        s.click("category_picker").click("Pensioner").click("date_picker").click("closeButton").click("send_button");
        assertTrue(s.show(), s.show().contains("01.09.2018 бастап"));
    }
}
