/*
 * Exercises the S001 kindergarten queue form. Typing a child's IIN fills the first name from a
 * lookup, and the next button stays off until region, district, language and kindergarten are all
 * picked. The EDS parameters are checked for region, language, kindergarten and privilege codes,
 * and the SMS-signed request must end in processing.
 */
package kz.fentabex.egov.mgov.fragment.sS001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.fragment.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void aChildIsQueuedForAKindergartenOfTheChosenDistrict() throws Exception {
        Screen s = Catalogue.open("S001");
        s.type("child_iin", "220304600123");
        assertEquals("АМИНА", ((android.widget.TextView) Catalogue.view(s, "firstname_edittext")).getText().toString());
        // Region and district are two successive list picks opened from the same button.
        s.click("region_choose").click("г. Алматы").click("Бостандыкский район");
        assertFalse(Catalogue.enabled(s, "next_button"));
        // The kindergarten item is clicked by its whole three-line list text, so any change to how
        // list items are composed breaks this click.
        s.click("choose_language").click("Қазақ тілі").click("choose_kindergarden").click("№112 балабақша\nТимирязев к-сі, 15\n48");
        assertTrue(Catalogue.enabled(s, "next_button"));
        JSONObject p = ((RequestFragment) Catalogue.fragment(s)).getParamsForEDS();
        // The three codes are joined with spaces so one assert covers them all. Only the first
        // entry of the kindergarten code array is read.
        assertEquals("1903 01 DS-112", p.get("regionCode") + " " + p.get("languageCode") + " " + p.getJSONArray("kindergardenCodes").get(0));
        Services.signWithSms(s.click("next_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void theChosenPrivilegeIsSent() throws Exception {
        Screen s = Catalogue.open("S001");
        s.type("child_iin", "220304600123").click("region_choose").click("г. Алматы").click("Бостандыкский район");
        s.click("choose_language").click("Қазақ тілі").click("choose_kindergarden").click("№112 балабақша\nТимирязев к-сі, 15\n48");
        s.click("check_box_privileges").click("privileges").click("Көп балалы отбасы");
        assertEquals("P1", ((RequestFragment) Catalogue.fragment(s)).getParamsForEDS().get("privelegeCode"));
    }

    @Test
    public void aDistrictWithNoKindergartensStillOffersItsLanguages() throws Exception {
        Screen s = Catalogue.open("S001");
        s.type("child_iin", "220304600123");
        // This district is expected to offer no kindergartens in the served data, yet the language
        // picker must still be enabled.
        s.click("region_choose").click("г. Алматы").click("Медеуский район");
        assertTrue(Catalogue.view(s, "choose_language").isEnabled());
    }

    @Test
    public void anotherChildIinIsLookedUpAgain() throws Exception {
        Screen s = Catalogue.open("S001");
        // A second IIN typed into the same field must trigger a fresh lookup rather than keep the
        // first child's name.
        s.type("child_iin", "220304600123").type("child_iin", "150612500347");
        assertEquals("АЙЛИН", ((android.widget.TextView) Catalogue.view(s, "firstname_edittext")).getText().toString());
    }
}
