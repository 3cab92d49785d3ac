/*
 * Opens the nearby map from home as a signed-in user holding location permissions and checks it
 * through the GoogleMap it loads. openNearby leaves the screen in s and the map in map[0], which
 * both tests read. One test searches a place and taps its suggestion twice, checking where the
 * camera goes and then its zoom; the other checks the service centre markers from Server and opens
 * a centre's details.
 */
package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {
    private Screen s;
    /**
     * One-slot holder filled by the getMapAsync callback; it stays null until that callback runs.
     */
    private final GoogleMap[] map = new GoogleMap[1];

    private void openNearby() throws Exception {
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
        // Granted before the screen opens, so the map can use location without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        s = new Screen(HomeActivity.class, null).click("action_nearby");
        // The map sits in a child fragment of the fragment in fragment_container.
        Fragment nearby = ((NearbyActivity) s.front()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((SupportMapFragment) nearby.getChildFragmentManager().findFragmentById(R.id.map_fragment_container)).getMapAsync(m -> map[0] = m);
        // Settles after the callback is registered so map[0] is set before the tests read it.
        s.settle();
    }

    @Test
    public void aPlaceFoundBySearchIsShownOnTheMapAndUpCloseWhenTappedAgain() throws Exception {
        openNearby();
        MenuItem search = shadowOf(s.front()).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("есиль", false);
        s.settle();
        SearchView.SearchAutoComplete text = ((SearchView) search.getActionView()).findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Exactly one suggestion matches the query.
        assertEquals(1, text.getAdapter().getCount());
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        s.settle();
        // The first tap centres the camera on the place; latitude is compared within 1e-6.
        assertEquals(51.1283, map[0].getCameraPosition().target.latitude, 1e-6);
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);   // the suggestion tapped again
        s.settle();
        // Tapping the same suggestion again zooms the camera to level 15.
        assertEquals(15, map[0].getCameraPosition().zoom, 1e-6);
    }

    @Test
    public void theServiceCentresFromTheServerAreOnTheMapAndATappedOneShowsItsDetails() throws Exception {
        openNearby();
        // Three markers, one for each service centre in Server's data.
        assertEquals(3, map[0].getMarkers().size());
        // The marker icon is written as a file in the app's files directory.
        assertTrue(new File(s.front().getFilesDir(), "psc_balloon.png").exists());
        // Tapping the centre's name and then the title of its card opens NearbyItemActivity.
        s.click("ЦОН района Есиль").click("textViewPlaceTitle");
        assertEquals(NearbyItemActivity.class, s.front().getClass());
        assertEquals("г. Астана, пр. Мангилик Ел, 11", ((TextView) s.find("address_textView")).getText().toString());
        assertEquals("+77172000103", ((TextView) s.find("phone_number")).getText().toString());
    }
}
