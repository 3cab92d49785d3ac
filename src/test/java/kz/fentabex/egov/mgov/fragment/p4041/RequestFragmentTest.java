/*
 * Tests the P40.41 child-registration form. A child registered at the user's own estate is signed
 * by SMS code. A number with no birth record shows a not-found message. Two tests restart the
 * front activity while a lookup or a failing realty search is pending. They read Screen's private
 * stack and check that the recreated form survives the late answer.
 */
package kz.fentabex.egov.mgov.fragment.p4041;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void childRegisteredAtOwnEstateIsSignedBySmsCode() throws Exception {
        Screen s = Services.open("P40.41");
        s.type("iin_edittext", "150305600123");
        s.click("registration_purpose_picker").click("Permanent residence").click("registration_reason_picker").click("Arrival");
        s.click("owner_radio_button").click("region_radio_button").click("region_picker").click("Almaty");
        // The estate row is clicked by its address text, then the sign button.
        Services.signWithSms(s.click("г. Алматы, пр. Абая, д. 52, кв. 17").click("sign_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void childWithoutTheUsersBirthRecordIsRefused() throws Exception {
        Screen s = Services.open("P40.41");
        // This number has no birth record for the user, so the refusal message appears instead of
        // the form going on.
        s.type("iin_edittext", "870512400321");
        assertNotNull(s.find(Services.str(R.string.p4041_aktrecord_not_found)));
    }

    @Test
    public void aPersonFoundAfterThePhoneTurnedLeavesTheTurnedForm() throws Exception {
        Screen s = Services.open("P40.41");
        ((TextView) s.find("iin_edittext")).setText("150305600123");   // the lookup starts; the phone turns before its answer
        // Screen keeps its activity controllers in the private field "stack". The last one is the
        // front activity, and recreate() rebuilds it as a rotation would.
        List<ActivityController<?>> stack = ReflectionHelpers.getField(s, "stack");
        stack.get(stack.size() - 1).recreate();
        assertNotNull(s.settle().show(), s.find("iin_edittext"));
    }

    @Test
    public void aFailedRealtySearchAnsweredAfterThePhoneTurnedLeavesTheTurnedForm() throws Exception {
        Screen s = Services.open("P40.41");
        s.click("owner_radio_button").click("rka_radio_button").type("owner_rka_edit_text", "0000000000000");
        // The stub server's per-IIN lookup data for the signed-in user is edited in place.
        JsonObject records = Server.data("lookups_by_iin").getAsJsonObject().getAsJsonObject(Services.IIN);
        JsonElement estates = records.get("rnEstates");
        records.add("rnEstates", new JsonPrimitive("down"));   // the search fails: a server error
        try {
            s.find("owner_rka_search_button").performClick();
            List<ActivityController<?>> stack = ReflectionHelpers.getField(s, "stack");
            stack.get(stack.size() - 1).recreate();
            assertNotNull(s.settle().show(), s.find("iin_edittext"));
        } finally {
            records.add("rnEstates", estates);
        }
    }
}
