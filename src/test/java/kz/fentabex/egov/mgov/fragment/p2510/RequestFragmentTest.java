/*
 * Exercises the P25.10 test-booking form against the stub server. The private book helper picks
 * region, program and a slot built as a ScheduleItem. Each test then adds contact details and
 * sends. One signed-in user already has a booking, which is shown and then cancelled. The other
 * tests expect a fresh request in processing, including after the schedule picker was tapped too
 * early.
 */
package kz.fentabex.egov.mgov.fragment.p2510;

import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;
import kz.fentabex.egov.mgov.model.p2510.ScheduleItem;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void existingBookingIsShownAndCancelled() throws Exception {
        // This user and password are the account whose stub data holds an earlier booking.
        Screen s = ServiceOpener.open("P25.10", "781105300788", "Bolat1978x");
        assertTrue(s.show(), s.find("decline_request") == null && s.find("p25_10_error_textview") == null);   // a fresh form
        book(s, 15).type("contact_number_edittext", "7051112233")
                .type("email_edittext", "bolat.zhunusov@mail.example").click("sendrequest");
        // The booking text checked is the server's existing one, not the hour-15 slot just picked.
        assertTrue(s.show(), s.show().contains("already registered") && s.show().contains("28-12-2026 | 10:00") && s.find("decline_request") != null);
        s.click("decline_request");
        // After cancelling, the cancelled text appears and the cancel button is gone.
        assertTrue(s.show(), s.show().contains(s.front().getString(R.string.p25_10_canceled)) && s.find("decline_request") == null);
    }

    @Test
    public void aNewBookingShowsItsRequestState() throws Exception {
        Screen s = book(ServiceOpener.open("P25.10"), 10).type("contact_number_edittext", "7011234567").type("email_edittext", "arman@mail.example").click("sendrequest");
        // show() renders each view as id, class and quoted text, so the status view is matched by
        // that exact pattern.
        assertTrue(s.show(), s.show().contains("request_status_textview AppCompatTextView \"" + s.front().getString(R.string.in_processing) + "\""));
    }

    @Test
    public void scheduleTappedBeforeARegionAndProgramClosesAndTheBookingGoesOn() throws Exception {
        Screen s = ServiceOpener.open("P25.10").click("pickerSchedule");   // nothing to load yet
        s = book(s, 10).type("contact_number_edittext", "7011234567").type("email_edittext", "arman@mail.example").click("sendrequest");
        assertTrue(s.show(), s.show().contains("request_status_textview AppCompatTextView \"" + s.front().getString(R.string.in_processing) + "\""));
    }

    /** Picks Almaty's KAZTEST sitting at HOUR on the first working day ahead. */
    private static Screen book(Screen s, int hour) {
        // Starts at tomorrow and skips days whose ISO value is above 5. A Saturday start moves
        // twice, to Monday.
        LocalDate day = LocalDate.now().plusDays(1);
        while (day.getDayOfWeek().getValue() > 5) day = day.plusDays(1);
        ScheduleItem slot = new ScheduleItem();
        // The date and time are epoch milliseconds in the system zone. The date is that day's
        // midnight and the time is the same day at hour:00.
        slot.setTestDate(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        slot.setTestTime(day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        slot.setPlace(20);
        // The schedule row is found by the text ScheduleItem.toString gives for these date, time
        // and place values.
        return s.click("pickerRegion").click("г. Алматы").click("pickerProgram").click("КАЗТЕСТ (казахский язык)").click("pickerSchedule").click(slot.toString());
    }
}
