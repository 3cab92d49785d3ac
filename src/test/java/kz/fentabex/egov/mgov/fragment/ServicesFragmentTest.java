/*
 * Checks that ServicesFragment, placed directly into the home activity for group 9 and section
 * 312, loads the signed-in user's job services from the stub server. The group's cached sections
 * are emptied first. This makes the fragment fetch them itself instead of reusing what an earlier
 * test in the same process loaded.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.model.CatalogSubCategory;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class ServicesFragmentTest {
    @Test
    public void theEmploymentSectionFetchesTheSignedInUsersJobServices() throws Exception {
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
        Screen s = new Screen(HomeActivity.class, null);
        // As after a fresh start, no section of the group has been read by an earlier test.
        ServiceListManager.getInstance(s.front()).getServiceGroupById(9).setSections(new ArrayList<CatalogSubCategory>());
        ((FragmentActivity) s.front()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ServicesFragment.newInstance(9, 312)).commit();
        // The service name appearing on screen shows that the fetch finished and its result was
        // displayed.
        assertTrue(s.settle().show(), s.show().contains("Моё резюме"));
    }
}
