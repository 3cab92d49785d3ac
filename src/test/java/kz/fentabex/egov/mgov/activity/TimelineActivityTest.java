/*
 * The timeline from the dossier opens only for a user marked as signed in with EDS; after password
 * sign-in it asks to sign in and sends the user to ActivationActivity with the goToEds flag. The
 * tall 360 by 2400 dp screen set in @Config gives the long timeline room to be laid out.
 */
package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.fragment.personal_dossie.Dossier;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class TimelineActivityTest {
    @Test
    public void timelineAfterEdsSignInListsLifeEvents() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        // Only the stored sign-in method is changed, after the dossier opens and before the
        // timeline is tapped.
        SharedPreferencesUtils.setSignInProcess(RuntimeEnvironment.getApplication(), ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS);
        String t = s.click("timeline_linear_layout").show();
        assertEquals(TimelineActivity.class, s.front().getClass());
        // The shown text is the failure message, so a failing run prints the whole timeline.
        assertTrue(t, t.contains("Spouse: АЙГЕРИМ НУРЛАНОВА") && t.contains("Categories: B") && t.contains("14 March, 1985"));
    }

    @Test
    public void timelineAfterPasswordSignInAsksForEds() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD).click("timeline_linear_layout");
        assertTrue(s.show().contains("Sign-in required"));
        s.click("Sign in");
        assertEquals(ActivationActivity.class, s.front().getClass());
        // The extra defaults to false here, so a missing goToEds fails the test.
        assertTrue(s.front().getIntent().getBooleanExtra("goToEds", false));
    }
}
