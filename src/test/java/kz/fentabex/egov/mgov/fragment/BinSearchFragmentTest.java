/*
 * Tests of the organisation search by BIN. An unknown BIN shows the server's message, while a
 * known one shows the address and can be signed by SMS into processing. The founder search returns
 * a BIN that is fed back into the BIN search. After the activity is recreated it holds a single
 * fragment, and its back button closes the activity.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.activity.Services;

@RunWith(RobolectricTestRunner.class)
public class BinSearchFragmentTest {
    @Test
    public void binSearchShowsTheOrganisationAndAnUnknownBinTheServersMessage() throws Exception {
        Screen s = Catalogue.open("P30.01");
        // This BIN is not in the stub data, so the server's not-found text is shown.
        s.type("bin_edittext", "990140000000").click("find_button");
        assertTrue(s.show(), s.show().contains("Organisation not found"));
        s.back().type("bin_edittext", "120340012345").click("find_button");
        assertTrue(s.show(), s.show().contains("г. Алматы, пр. Абая, 52"));
        assertNotNull(s.find("continue_button"));
        Services.signWithSms(s.click("continue_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void advancedSearchByFounderLeadsBackToTheBinSearchWithTheChosenBin() throws Exception {
        Screen s = Catalogue.open("P30.05");
        s.click("bin_question_textview").click("search_3_button");
        s.type("founder_surname_edittext", "Ахметова").type("founder_first_name_edittext", "Дана").click("find_button");
        // Clicking the found BIN returns to the BIN search with that BIN filled in, and find then
        // loads its organisation.
        s.click("050640004321").click("find_button");
        assertTrue(s.show(), s.show().contains("г. Астана, ул. Кенесары, 40"));
        // Coming back from the founder search must not have finished the service activity.
        assertFalse(s.front().isFinishing());
        Services.signWithSms(s.click("continue_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void aTurnedScreenShowsOneBinSearchAndBackClosesIt() throws Exception {
        Screen s = Catalogue.open("P30.01");
        // A separate controller is built from the open activity's intent, so this recreation
        // happens outside Screen's own stack.
        ActivityController<BaseServiceActivity> turned = Robolectric.buildActivity(BaseServiceActivity.class, s.front().getIntent()).setup();
        turned.recreate();   // the phone turned: the activity is made again from its saved state
        BaseServiceActivity a = turned.get();
        // After recreation only one fragment may be attached, and the title must still be the BIN
        // search's.
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        assertEquals("Organisation information by BIN", String.valueOf(a.getSupportActionBar().getTitle()));
        // The back button must finish the activity rather than reveal a second copy of the search.
        a.findViewById(R.id.previousButtonId).performClick();
        assertTrue(a.isFinishing());
    }
}
