/*
 * Drives the P80.01 request form under Robolectric. Ticking the by-period box reveals the date
 * pickers and disables search until both dates are chosen. The parameters built for signing must
 * carry the declarant's IIN and both dates as local-midnight epoch milliseconds. Signing by SMS
 * must then leave the request in processing.
 */
package kz.fentabex.egov.mgov.fragment.s8001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.fragment.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void aPeriodNeedsBothDatesAndIsSentAsMidnights() throws Exception {
        Screen s = Catalogue.open("P80.01");
        assertTrue(Catalogue.enabled(s, "search_button"));
        assertTrue(s.find("choose_from_date") == null);
        s.click("checkBoxByPeriod");
        assertFalse(Catalogue.enabled(s, "search_button"));
        // Each date dialog is closed untouched, so it keeps its default: yesterday for the start
        // and today for the end, as the asserts below expect.
        s.click("choose_from_date").click("closeButton").click("choose_to_date").click("closeButton");
        assertTrue(Catalogue.enabled(s, "search_button"));
        JSONObject p = ((RequestFragment) Catalogue.fragment(s)).getParamsForEDS();
        LocalDate today = LocalDate.now();
        assertEquals(today.minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), p.getLong("startDate"));
        assertEquals(today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), p.getLong("endDate"));
        assertEquals("850314300122", p.get("declarantUin"));
        Services.signWithSms(s.click("search_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }
}
