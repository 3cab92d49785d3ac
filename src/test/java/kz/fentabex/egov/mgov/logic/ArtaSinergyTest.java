/*
 * Calls ArtaSinergy.GetArtaSinergyDates directly against the stub server and checks that the
 * parsed dates reach the success callback; the error callback throws, failing the test.
 */
package kz.fentabex.egov.mgov.logic;

import static org.junit.Assert.assertArrayEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.model.ArtaSinergyDates;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class ArtaSinergyTest {
    /** The test dates are asked for with the chosen category; here the server offers a date for category B only. */
    @Test
    public void theDatesRequestCarriesItsFilter() throws Exception {
        // Any other body gets an empty array, so a dropped filter makes the assert fail instead of
        // passing by accident.
        Server.route("*", "/e-services/P50\\.11/rest/arta-synergy/kaztest/assessment-date", q -> Server.obj("dates", q.body.contains("\"categoryCode\":\"B\"") ? new long[]{1700000000000L} : new long[0]));
        Screen s = new Screen(HomeActivity.class, null);
        final ArtaSinergyDates[] got = new ArtaSinergyDates[1];
        ArtaSinergy.GetArtaSinergyDates(s.front(), "P50.11", new JSONObject().put("categoryCode", "B"), r -> got[0] = r, e -> { throw new AssertionError(e); });
        // The request completes asynchronously; settle is called so got[0] is filled before the
        // assert reads it.
        s.settle();
        assertArrayEquals(new long[]{1700000000000L}, got[0].dates);
    }
}
