/*
 * Checks two SR.01 screens. One finds the queue position for the signed-in user with only a region
 * chosen; in the other, the unknown-IIN birth date field keeps today's date when its dialog is
 * closed unchanged.
 */
package kz.fentabex.egov.mgov.fragment.sr01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void queuePositionByOwnIinAndRegion() throws Exception {
        Screen s = ServiceOpener.open("SR.01");
        s.click("region_choose").click("г. Алматы").click("find_queue_button");
        assertTrue(s.show(), s.find("queue_position_textview") != null && s.show().contains("\"154\""));
    }

    @Test
    public void birthDateDialogClosedUntouchedGivesToday() throws Exception {
        Screen s = ServiceOpener.open("SR.01");
        s.click("unknown_iin_btn").click("datePicker").click("closeButton");
        Calendar c = Calendar.getInstance();
        // Built as day-month-year without zero padding, with Calendar's zero-based month raised by
        // one, so day 5 of month index 2 reads 5-3 followed by the year.
        String today = c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
        assertEquals(today, ((android.widget.TextView) s.find("datePicker")).getText().toString());
    }
}
