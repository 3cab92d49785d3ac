/*
 * Tests P6.31. The year picked in the year picker is shown back and sent with the history flag. A
 * year with a quarter becomes the periodDate sent, as epoch milliseconds of the quarter's first
 * day.
 */
package kz.fentabex.egov.mgov.fragment.s631;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.fragment.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void aYearIsChosenAndTheHistoryAsked() throws Exception {
        Screen s = Catalogue.open("P6.31");
        s.click("year_picker_view");
        // The current year from the default calendar, so the picker must list it.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        s.click(String.valueOf(year)).click("check_box");
        assertEquals(String.valueOf(year), ((android.widget.TextView) s.find("year_picker_view")).getText().toString());
        JSONObject p = ((RequestFragment) Catalogue.fragment(s)).getParamsForEDS();
        assertEquals("850314300122 true", p.get("declarantUin") + " " + p.get("needHistory"));
        Services.signWithSms(s.click("send_request"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void theChosenYearAndQuarterAreThePeriodSent() throws Exception {
        Screen s = Catalogue.open("P6.31");
        // scroll brings 2015 into view before it can be clicked.
        s.click("year_picker_view").scroll("2015").click("2015").click("quarter_picker_view").click("Second quarter");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(((RequestFragment) Catalogue.fragment(s)).getParamsForEDS().getLong("periodDate"));
        // Calendar.MONTH is zero-based, so 3 is April; the second quarter of 2015 starts on day 1
        // of April, read back in the default time zone.
        assertEquals("2015 3 1", c.get(Calendar.YEAR) + " " + c.get(Calendar.MONTH) + " " + c.get(Calendar.DATE));
    }
}
