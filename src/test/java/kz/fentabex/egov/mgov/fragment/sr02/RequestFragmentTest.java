/*
 * Searches the SR.02 kindergarten queue by child IIN and region, expecting the result screen with
 * an age group view and the served value 37.
 */
package kz.fentabex.egov.mgov.fragment.sr02;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void kindergartenQueueByChildIin() throws Exception {
        Screen s = ServiceOpener.open("SR.02");
        s.type("child_iin", "150305600123").click("region_choose").click("г. Алматы").click("find_queue_button");
        // The screen dump doubles as the failure message, so a miss shows what was actually on
        // screen.
        assertTrue(s.show(), s.find("age_group_textview") != null && s.show().contains("37"));
    }
}
