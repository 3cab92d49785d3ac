/*
 * Drives the job-services list of the home catalogue against the stub server as a signed-in user,
 * and checks which page or list each service opens. Before every test, signIn resets the server
 * data, signs in and marks the welcome screen as shown. jobServices walks from the home grid into
 * the employment section, and open taps a service row there. page reads the URL last loaded into
 * the service's web view, so the checks compare URL endings rather than rendered pages.
 */
package kz.fentabex.egov.mgov.fragment.ENBEK_MGOV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.BaseEnbekActivity;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.model.CatalogCategory;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class EnbekServicesListFragmentTest {
    @Before
    public void signIn() throws Exception {
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        // Set before any screen is built, since every test starts from HomeActivity.
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
    }

    /** Home, the catalogue group that holds section 312, then that section: the job-services list. */
    private static Screen jobServices() {
        Screen s = new Screen(HomeActivity.class, null);
        GridView g = (GridView) s.find("gridview");
        // The loop does not stop at a match, so every grid item that holds section 312 or bears
        // the group's English name is clicked.
        for (int i = 0; i < g.getCount(); i++)
            if (((CatalogCategory) g.getItemAtPosition(i)).getSectionById(312) != null || "Education and employment".equals(((CatalogCategory) g.getItemAtPosition(i)).getName().toString()))
                g.performItemClick(null, i, g.getItemIdAtPosition(i));
        // After the group opens, the section's own list is reached by tapping its "Employment"
        // title.
        return s.settle().click("Employment");
    }

    /** Taps a job service by name, scrolled into view or not. */
    private static Screen open(Screen s, String name) {
        ListView l = (ListView) s.find("lvServiceList");
        // Rows are clicked through the adapter by position, so a row that is scrolled out of view
        // is still reached; the position also serves as the id.
        for (int i = 0; i < l.getCount(); i++)
            if (name.equals(((CatalogService) l.getItemAtPosition(i)).getName().toString())) l.performItemClick(null, i, i);
        return s.settle();
    }

    private static String page(Screen s) { return shadowOf((WebView) s.find("enbekWebView")).getLastLoadedUrl(); }

    @Test
    public void aCvOpensForEditingInTheWebView() {
        Screen s = jobServices().click("Моё резюме");
        assertEquals(BaseEnbekActivity.class, s.front().getClass());
        s.click("Инженер-программист").click("Edit CV");
        // The URL itself is the assertion message, so a failure shows where the web view went.
        assertTrue(page(s), page(s).endsWith("/enbek/page/cv/1/edit"));
    }

    @Test
    public void theCareerTestNotificationsAndSubscriptionsListTheUsersRecords() {
        Screen s = open(jobServices(), "Профориентационный тест").click("Результат теста 2023");
        assertTrue(page(s), page(s).endsWith("/enbek/page/proftest/1"));
        // Two back steps leave the web page and the service it came from, which returns to the
        // job-services list so that open can find the next row.
        open(s.back().back(), "Уведомления").click("Приглашение на собеседование");
        assertTrue(page(s), page(s).endsWith("/enbek/page/notification/1"));
        open(s.back().back(), "Подписки на вакансии");
        // Subscriptions are checked in the rendered screen text rather than in a loaded URL.
        assertTrue(s.show(), s.show().contains("Вакансии: программист"));
    }
}
