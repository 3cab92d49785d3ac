package kz.fentabex.egov.mgov.fragment.p2101;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceStartC;

@RunWith(RobolectricTestRunner.class)
public class PenaltyDetailFragmentTest {
    @Test
    public void unpaidPenaltyFoundByIinOpensItsDetail() throws Exception {
        Screen s = ServiceStartC.open("P21.01");
        s.click("By IIN").click("find_button");
        s.click("18-05-2019");
        assertTrue(s.show(), s.show().contains("19-Б-0451723"));
    }
}
