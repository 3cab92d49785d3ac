/*
 * Tests the P40.08 residence registration form. It covers owner and non-owner paths, the
 * required-field warnings and the reset of found estates. An owner picks a region and one of their
 * listed estates. A non-owner enters the address through the tree and has it checked with the
 * owner's IIN. Each filled path must enable sign_button before the fields sent for signing are
 * compared.
 */
package kz.fentabex.egov.mgov.fragment.s4008;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
    public void anOwnerRegistersInOneOfHisEstatesFoundByRegion() throws Exception {
        Screen s = Catalogue.open("P40.08");
        s.click("registration_purpose_picker").click("Work").click("category_picker").click("Citizen");
        s.click("education_level_picker").click("Higher").click("speciality_picker").click("Specialist");
        s.click("civil_status_picker").click("Married");
        // The ownership radios only appear once a registration target is picked.
        assertNull(s.find("owner_radio_button"));
        s.click("registration_target_picker").click("Change of address");
        s.click("owner_radio_button").click("region_picker").click("Almaty");
        // The estate row is tapped by its address text; it lists only after a region is chosen.
        s.click("г. Алматы, пр. Абая, 52, кв. 17");
        assertTrue(Catalogue.enabled(s, "sign_button"));
        JSONObject p = ((RequestFragment) Catalogue.fragment(s)).getParamsForEDS();
        // Ownership, search type, region and the estate's code are joined for one comparison.
        assertEquals("OWNER REGION 75 200000123456789", p.get("ownership") + " " + p.get("searchType") + " " + p.get("region") + " " + p.get("rca"));
        Services.signWithSms(s.click("sign_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void signOnAnEmptyFormShowsItsWarningsAndSignsNothing() throws Exception {
        // Sign on an untouched form must show the field warnings instead of opening signing.
        Screen s = Catalogue.open("P40.08").click("sign_button");
        // Both the category and the target warnings must be visible.
        assertTrue(s.show(), s.find("category_warning_text_view").isShown() && s.find("registration_target_warning_text_view").isShown());
        assertFalse(s.show(), s.show().contains(Services.str(R.string.signing_option_OTP)));
    }

    @Test
    public void aTenantsAddressIsCheckedWithTheOwnersIin() throws Exception {
        Screen s = Catalogue.open("P40.08");
        // Each pair is a picker and the option then tapped in it, applied in this order.
        for (String[] pick : new String[][]{{"registration_purpose_picker", "Work"}, {"category_picker", "Citizen"}, {"education_level_picker", "Higher"},
                {"speciality_picker", "Specialist"}, {"civil_status_picker", "Single"}, {"registration_target_picker", "Arrival"}})
            s.click(pick[0]).click(pick[1]);
        // The not-owner path takes the address from the tree, city down to building.
        s.click("not_owner_radio_button").click("reg_address_picker").click("Almaty").click("Bostandyk district").click("Abay avenue").click("building 52");
        s.type("p40_08_address_house_edit_text", "52").type("p40_08_address_flat_edit_text", "17").type("owner_uin_edit_text", "850314300122");
        // The check button looks up the typed address with the owner's IIN; sign enables only
        // after it succeeds.
        s.click("realty_check_button");
        assertTrue(Catalogue.enabled(s, "sign_button"));
        JSONObject p = ((RequestFragment) Catalogue.fragment(s)).getParamsForEDS();
        // The same estate code as the owner path is found here through the owner's IIN.
        assertEquals("NOTOWNER 200000123456789 850314300122", p.get("ownership") + " " + p.get("rca") + " " + p.get("ownerUin"));
    }

    @Test
    public void theEstatesFoundGoWhenTheDeclarantTypeChanges() throws Exception {
        Screen s = Catalogue.open("P40.08");
        for (String[] pick : new String[][]{{"registration_purpose_picker", "Work"}, {"category_picker", "Citizen"}, {"education_level_picker", "Higher"},
                {"speciality_picker", "Specialist"}, {"civil_status_picker", "Married"}, {"registration_target_picker", "Change of address"}})
            s.click(pick[0]).click(pick[1]);
        // Going to not-owner and back must drop the estates the region search found.
        s.click("owner_radio_button").click("region_picker").click("Almaty").click("not_owner_radio_button").click("owner_radio_button");
        assertNull(s.show(), s.find("г. Алматы, пр. Абая, 52, кв. 17"));   // its list was emptied: a tap on it crashed
    }
}
