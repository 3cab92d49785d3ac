/*
 * Tests the SR.08 medicine search with location permissions granted. The form must show the user's
 * address, and an unknown medicine must give the no-results message. A found medicine lists
 * pharmacies with their distance and opens a pharmacy's detail. The second test stalls background
 * tasks to prove that recreating the form does not block on the address lookup.
 */
package kz.fentabex.egov.mgov.fragment.sr08;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void pharmaciesForAChosenMedicineAndHowFarTheyAre() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);   // as on the Nearby map
        new Screen(HomeActivity.class, null);   // Home keeps the phone's location
        Screen s = ServiceOpener.open("SR.08");
        assertTrue(s.show(), s.show().contains("user_location_text_view AppCompatTextView \"г. Алматы, пр. Абая\""));
        s.type("medicine_name_edittext", "xyz").click("search_button");
        assertTrue(s.show(), s.show().contains(s.front().getString(R.string.no_medicines_found)));
        // Going back returns to the search form, so the next query starts there.
        s.back();
        s.type("medicine_name_edittext", "парацетамол").click("search_button");
        s.click("Парацетамол 500 мг №10");
        s.click("search_pharmachies_button");
        // (?s) lets .* cross the dump's line breaks. The pharmacy name must be followed directly
        // by its distance view, so the 44 m is tied to that pharmacy and not another.
        assertTrue(s.show(), s.show().matches("(?s).*«Здоровье»\"\\s+text_view_pharmacie_distance \\w+ \"44 m\".*"));
        s.click("Аптека «Здоровье»");
        assertTrue(s.show(), s.show().contains("пр. Абая, 48"));
    }

    @Test
    public void theAddressIsLookedUpOffTheUiThread() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        new Screen(HomeActivity.class, null);
        Screen s = ServiceOpener.open("SR.08");
        s.type("medicine_name_edittext", "парацетамол").click("search_button").click("Парацетамол 500 мг №10").click("search_pharmachies_button");
        ShadowPausedAsyncTask.overrideExecutor(task -> { });   // background work never gets to run
        s.back();   // the form's view is made again: the UI thread must not wait for the address
        // With every background task swallowed, the address could only appear if it were fetched
        // on the UI thread.
        assertFalse(s.show(), s.show().contains("г. Алматы, пр. Абая"));
    }
}
