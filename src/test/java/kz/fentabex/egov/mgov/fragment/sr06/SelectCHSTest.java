/*
 * Books a service-centre visit in SR.06. It picks city, district and centre, then a service, the
 * first weekday after today and a half-hour slot starting at that day's first time. It then
 * expects the reservation screen to show the centre's address and that slot.
 */
package kz.fentabex.egov.mgov.fragment.sr06;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;
import kz.fentabex.egov.mgov.model.IntervalTime;

@RunWith(RobolectricTestRunner.class)
public class SelectCHSTest {
    @Test
    public void reservationAtAServiceCentre() throws Exception {
        Screen s = ServiceOpener.open("SR.06");
        s.click("chs_button").click("г. Алматы").click("Бостандыкский район").click("ЦОН Бостандыкского района").click("next_button");
        LocalDate day = LocalDate.now().plusDays(1);
        while (day.getDayOfWeek().getValue() > 5) day = day.plusDays(1);
        // The list item is clicked by text, so the date must be formatted exactly as shown: day,
        // short month, year, then the localised year abbreviation.
        String date = new SimpleDateFormat("d MMM yyyy").format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()))
                + " " + s.front().getString(R.string.year_abbreviation);
        IntervalTime first = new IntervalTime();
        // The month is passed zero-based, as Calendar counts it.
        first.setStartTime(RequestFragment.getCurrentTime(day.getDayOfMonth(), day.getMonthValue() - 1).getTimeInMillis());
        first.setEndTime(first.getStartTime() + 30 * 60 * 1000);
        s.click("services_button").click("Identity documents").click("choose_arrival_date").click(date)
                .click("choose_arrival_time").click(first.toString()).click("reservation_button");
        assertTrue(s.show(), s.show().contains("ул. Тимирязева, 42") && s.show().contains("arrival_time_textview AppCompatTextView \"" + first + "\""));
    }
}
