/*
 * Drives HomeActivity through the catalogue, search, a guest's deferred service and favourites.
 * Each test starts with Server reset and the welcome screen flagged as shown, then either signs in
 * with Screen.signIn or becomes a guest through guestHome. Navigation is done by clicking visible
 * texts or view ids, and results are checked by the class of the front activity or by views found
 * on it. The tall 400 by 1600 dp screen set in @Config lets long lists lay out more rows at once.
 */
package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HomeActivityTest {
    /**
     * One application context shared by the setup and the guest helper.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // The reset clears Server data changed by an earlier test, such as favourites, before this
        // one runs.
        Screen.startServer();
        Server.reset();
        SharedPreferencesUtils.setWelcomeScreenShown(app, true);
    }

    /**
     * Home for a guest who has already picked a language; both flags are written before the Screen
     * is built.
     */
    private Screen guestHome() {
        SharedPreferencesUtils.setLoggedAsGuest(app, true);
        SharedPreferencesUtils.setLanguageChosen(app, true);
        return new Screen(HomeActivity.class, null);
    }

    @Test
    public void catalogueGoesFromGroupsThroughSectionsToTheSectionsServicesPaymentsAndInformation() throws Exception {
        Screen.signIn("850314300122", "Qwerty123");
        Screen s = new Screen(HomeActivity.class, null);
        // A signed-in user does not see the guest-only group, so finding it by text gives null.
        assertNull("the sign-in-free group is for guests only", s.find("Services without sign-in"));
        s.click("Family and children").click("Children");
        // The button's text is the count and the label on two lines.
        assertEquals("2\nServices", String.valueOf(((android.widget.TextView) s.find("services_button")).getText()));
        assertNotNull(s.find("Kindergarten application"));
        // The queue position entry is not on the Services tab; it shows up only after switching to
        // Information below.
        assertNull(s.find("Kindergarten queue position"));
        s.click("information_button");
        assertNotNull(s.find("Kindergarten queue position"));
        // Two steps back lead from the section's list through the sections to the groups.
        s.back().back();
        s.click("All services");   // groups 0, 1, 13 and 14 skip the sections step
        // With no section step, the sub-title shows the group's own name.
        assertEquals("All services", String.valueOf(((android.widget.TextView) s.find("sub_title_textview")).getText()));
        // P50.11 opens its web page instead of a screen (ServicePrefixEnum.isAvailableOnBrowser); clicked without Screen's settle, which drops intents no activity takes.
        View row = s.back().click("Education and employment").click("Testing").find("KAZTEST registration");
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        ((AdapterView<?>) row.getParent()).performItemClick(row, ((AdapterView<?>) row.getParent()).getPositionForView(row), 0);
        // Robolectric keeps the intent the row click started; its data string is the service's web
        // address.
        assertEquals("http://kazakhtest.kz/kz/apply/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchOnHomeListsTheMatchingServicesAndOpensThePickedOne() throws Exception {
        Screen.signIn("850314300122", "Qwerty123");
        // Opens the search action, then types into SearchView's own text field.
        Screen s = new Screen(HomeActivity.class, null).click("action_search").type("search_src_text", "kindergarten");
        SearchView.SearchAutoComplete search = (SearchView.SearchAutoComplete) s.find("search_src_text");
        // The suggestion names come from column 1 of each cursor row, joined by names(...).
        assertEquals("Kindergarten application, Kindergarten queue position", names(search));
        // Position 0 picks the first suggestion, the kindergarten application; the view arguments
        // are passed as null.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The listener was called directly, so settle is needed to let the started activity come
        // to the front.
        s.settle();
        assertEquals(BaseServiceActivity.class, s.front().getClass());
        // The chosen service arrives as the prefix inside the activity bundle extra.
        assertEquals("S001", s.front().getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX));
    }

    /**
     * Joins column 1 of every suggestion row with ", "; for two rows A and B it gives "A, B", and
     * for none the empty string.
     */
    private static String names(SearchView.SearchAutoComplete search) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < search.getAdapter().getCount(); i++)
            names.append(i == 0 ? "" : ", ").append(((Cursor) search.getAdapter().getItem(i)).getString(1));
        return names.toString();
    }

    @Test
    public void guestsServiceStartsOnceTheySignInAndSignedInUsersGetItAtOnce() throws Exception {
        // A registered user with a stored IIN needs only the password on the sign-in screen at the
        // next step.
        SharedPreferencesUtils.setRegistered(app, true);
        SharedPreferencesUtils.setIin(app, "850314300122");
        Screen s = guestHome().click("Health").click("Medical care").click("Doctor home call");
        // A guest tapping a service is sent to NotLoggedActivity first.
        assertEquals(NotLoggedActivity.class, s.front().getClass());
        s.click("buttonLogin").type("pass", "Qwerty123").click("user_agreement_checkbox").click("login");
        // After sign-in, the service the guest picked opens with no second tap.
        assertEquals(BaseServiceActivity.class, s.front().getClass());
        assertNotNull(s.find("callReason"));

        // Dismissing the info dialog and going back returns to the home screen.
        s.click("service_info_ok_button").back();
        assertEquals(HomeActivity.class, s.front().getClass());
        // Now signed in, the same row opens the service at once.
        s.click("Doctor home call");
        assertEquals(BaseServiceActivity.class, s.front().getClass());
    }

    @Test
    public void aServiceMarkedFavouriteIsListedAndOpensFromTheFavourites() throws Exception {
        Screen.signIn("850314300122", "Qwerty123");
        Screen s = new Screen(HomeActivity.class, null).click("Health").click("Medical care").click("Doctor home call");
        // The favourites star is reached after dismissing the service's info dialog.
        s.click("service_info_ok_button").click("imageViewAddServiceToFavourites").back();
        // Two more steps back return to the home screen, where the favourites action lists the
        // starred service.
        s.back().back().click("action_favourites");
        s.click("Doctor home call");
        assertEquals(BaseServiceActivity.class, s.front().getClass());
        assertNotNull(s.find("callReason"));
    }
}
