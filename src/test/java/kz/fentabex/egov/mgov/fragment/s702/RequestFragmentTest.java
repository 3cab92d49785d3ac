/*
 * Books a P7.02 appointment slot and checks it is no longer offered. The helper sets the day,
 * service and doctor, then opens the free slots. The test books the 09:00 slot, checks the number
 * and approved status, and backs out to the booking form. Opening the same day's slots again must
 * show the 09:20 slot but not the booked one.
 */
package kz.fentabex.egov.mgov.fragment.s702;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void aSlotIsBookedAndThenNoLongerOffered() throws Exception {
        Screen s = Catalogue.open("P7.02");
        assertTrue(s.show(), s.show().contains("Городская поликлиника №5"));
        LocalDate day = LocalDate.now().plusDays(1);
        slotsOf(s, day);
        // Day and month are zero-padded to two digits and the year is in full; day 7 of month 3
        // gives "07.03." at both ends of the 20-minute slot.
        String slot = String.format("%02d.%02d.%d 09:00:00 - %02d.%02d.%d 09:20:00", day.getDayOfMonth(), day.getMonthValue(), day.getYear(), day.getDayOfMonth(), day.getMonthValue(), day.getYear());
        s.click(slot).click("send_request");
        // Any non-empty request number shows the booking went through.
        assertTrue(s.show(), ((TextView) Catalogue.view(s, "request_number_textview")).getText().length() > 0);
        assertEquals(s.front().getString(R.string.approved), ((TextView) Catalogue.view(s, "request_status_textview")).getText().toString());
        while (s.find("dateReceipt_textView") == null) s.back();
        slotsOf(s, day);
        // The following slot, starting 09:20, is still offered.
        assertTrue(s.show(), s.show().contains("09:20:00 - "));
        assertFalse(s.show(), s.show().contains(slot));
    }

    /** Chooses the day, the therapist's service and the doctor, and opens the list of free slots. */
    private static void slotsOf(Screen s, LocalDate day) {
        s.click("dateReceipt_textView");
        ((android.widget.DatePicker) s.find("closeButton").getRootView().findViewById(0)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        s.click("closeButton").click("medicalServices_textView").click("Терапевт қабылдауы");
        s.click("doctor_textView").click("ГУЛЬНАРА ЕРЛАНОВНА САПАРОВА").click("timeAppoitment_textView");
    }
}
