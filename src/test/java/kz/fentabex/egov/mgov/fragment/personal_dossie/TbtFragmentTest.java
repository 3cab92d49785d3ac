/*
 * Robolectric tests of the recommended-services list opened from the personal dossier. One test
 * opens the list, checks an entry with its usage count, then turns recommendations off in settings
 * and expects a notice instead of the entries. The other leaves the list screen before its data
 * has come back and expects to land on the dossier again.
 */
package kz.fentabex.egov.mgov.fragment.personal_dossie;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kz.fentabex.egov.mgov.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class TbtFragmentTest {
    @Test
    public void recommendedServicesShowUsageAndGoAwayWhenTurnedOff() throws Exception {
        // Dossier.open signs in and shows the dossier; clicking the tbt row opens the recommended
        // list on top of it.
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD).click("tbt_linear_layout");
        // The entry must appear as a service_name text view, and the dump must also hold a number
        // surrounded by spaces, which is the usage count.
        assertTrue(s.show(), s.show().contains("service_name AppCompatTextView \"Application for a child by region\"\n") && s.show().contains(" 4 "));
        assertTrue(s.click("Application for a child by region").show(), s.show().contains("sign_for_child"));   // the catalogue's P3.061 under its info dialog
        // The back presses unwind the screens opened so far, both before and after the settings
        // switch, so the list is opened fresh and reads the new setting.
        s.back().back().back().click("action_settings").click("tbt_switch").back().back().click("tbt_linear_layout");
        assertTrue(s.show(), s.show().contains("You are not subscribed to recommendations. Turn them on in Settings") && !s.show().contains("Application for a child by region"));
    }

    @Test
    public void leavingBeforeTheListArrivesGoesBackToTheDossier() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        // performClick on the found view, followed only by committing pending fragment
        // transactions, opens the list screen without waiting for its answer, so the back press
        // comes while the request is outstanding.
        s.find("tbt_linear_layout").performClick();
        ((FragmentActivity) s.front()).getSupportFragmentManager().executePendingTransactions();   // the list is asked for
        assertNotNull(s.back().show(), s.find("tbt_linear_layout"));
    }
}
