/*
 * Tests the realty form under P3.05 and P3.08 through both ways of naming an object. The address
 * is picked level by level from a tree dialog, or a cadastral number is typed. The test checks
 * which fields show and when the continue or next button enables. It also checks the JSON the
 * fragment builds for signing, and in one case signs it by SMS.
 */
package kz.fentabex.egov.mgov.fragment.s305;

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
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.Catalogue;

/** P3.05 and P3.08 share the realty form: object type, then an address from the register's tree or a cadastral number. */
@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void aBuildingIsFoundByItsAddressDownTheTree() throws Exception {
        Screen s = Catalogue.open("P3.05");
        // The address field stays hidden until an object type is picked.
        assertFalse(Catalogue.view(s, "address").isShown());
        s.click("object_type_picker").click("Building");
        // A type alone is not enough; the button waits for an address too.
        assertFalse(Catalogue.enabled(s, "continue_button"));
        Catalogue.view(s, "address").performClick();
        // settle lets the tree dialog appear before its levels are tapped from city down to
        // building.
        s.settle().click("Almaty").click("Bostandyk district").click("Abay avenue").click("building 52");
        s.type("house", "52");
        assertTrue(Catalogue.enabled(s, "continue_button"));
        JSONObject p = ((RequestFragment) Catalogue.fragment(s)).getParamsForEDS();
        // Type id, address id and typed house are joined with spaces so one assertion covers all
        // three.
        assertEquals("2 75030152 52", p.get("objectTypeId") + " " + p.get("address") + " " + p.get("house"));
        Services.signWithSms(s.click("continue_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void anObjectIsFoundByItsCadastralNumber() throws Exception {
        Screen s = Catalogue.open("P3.08");
        // The cadastral-number radio swaps the address field out.
        s.click("object_type_picker").click("Land plot").click("radioCadastralNumber");
        assertFalse(Catalogue.view(s, "address").isShown());
        s.type("cadastralNumber", "20-315-011-045");
        assertTrue(Catalogue.enabled(s, "next_button"));
        JSONObject p = ((ButtonSignService.ButtonSignServiceInterface) Catalogue.fragment(s)).getParamsForEDS();
        // The whole payload is the failure message, so a mismatch shows what was sent.
        assertTrue(p.toString(), p.toString().contains("20-315-011-045"));
    }

    @Test
    public void aCadastralNumberTypedAsDigitsIsSentFormatted() throws Exception {
        Screen s = Catalogue.open("P3.08");
        // Eleven bare digits, no dashes.
        s.click("object_type_picker").click("Land plot").click("radioCadastralNumber").type("cadastralNumber", "20315011045");
        JSONObject p = ((ButtonSignService.ButtonSignServiceInterface) Catalogue.fragment(s)).getParamsForEDS();
        // The quotes demand the value be one JSON string regrouped 2-3-3-3: 20315011045 becomes
        // "20-315-011-045".
        assertTrue(p.toString(), p.toString().contains("\"20-315-011-045\""));
    }
}
