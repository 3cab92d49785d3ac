package kz.fentabex.egov.mgov.fragment.sr01;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceStartC;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void queuePositionByOwnIinAndRegion() throws Exception {
        Screen s = ServiceStartC.open("SR.01");
        s.click("region_choose").click("г. Алматы").click("find_queue_button");
        assertTrue(s.show(), s.find("queue_position_textview") != null && s.show().contains("\"154\""));
    }
}
