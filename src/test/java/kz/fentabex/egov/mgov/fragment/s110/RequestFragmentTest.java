/*
 * Robolectric tests of service P1.10, a statement of tax payments signed with EDS. One test picks
 * a tax authority, a period and a budget code. Another ticks a checkbox and goes on without the
 * code. Both sign through Services.signWithEds and expect the in-processing status. A third test
 * makes the authorities dictionary on the stub server fail once, restores it, and checks that the
 * next tap asks for the list again instead of keeping the failure.
 */
package kz.fentabex.egov.mgov.fragment.s110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void taxPaymentsStatementIsSignedWithEdsAndShowsItsState() throws Exception {
        Screen s = Services.open("P1.10");
        s.click("tax_authorities_picker").click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ");
        // The third period type is chosen by its position in the resource array, so the test
        // follows whatever label that array holds.
        s.click("period_type_picker").click(s.front().getResources().getStringArray(R.array.service_p1_10_period_type_label_set)[2]);
        s.click("kbk_picker").click("Жер салығы").click("next_button");
        Services.signWithEds(s);
        assertEquals(Services.str(R.string.in_processing), ((android.widget.TextView) s.find("request_status_textview")).getText().toString());
        // After a new request the budget-code picker must be enabled again.
        assertTrue(s.click("new_request_button").find("kbk_picker").isEnabled());
    }

    @Test
    public void allPaymentsStatementIsSignedWithoutAKbk() throws Exception {
        Screen s = Services.open("P1.10");
        // Ticking this box is why this test never opens kbk_picker before next.
        s.click("user_validation_checkbox");
        s.click("tax_authorities_picker").click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ");
        s.click("period_type_picker").click(s.front().getResources().getStringArray(R.array.service_p1_10_period_type_label_set)[2]);
        s.click("next_button");
        Services.signWithEds(s);
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void aTaxAuthorityListThatFailedIsAskedForAgainOnTheNextTap() throws Exception {
        Screen s = Services.open("P1.10");
        JsonObject services = Server.data("services").getAsJsonObject();
        JsonElement offices = services.get("taxStructures");
        services.add("taxStructures", new JsonPrimitive("down"));   // the dictionary fails: a server error
        try {
            // closeButton dismisses the error left by the failed dictionary request.
            s.click("tax_authorities_picker").click("Алматы қ. бойынша МКД").click("closeButton");
        } finally {
            // Restoring the entry in finally keeps the stub data shared by the steps below intact,
            // even if the taps above throw.
            services.add("taxStructures", offices);
        }
        // The same picker is opened again; reaching the second level and showing its name proves
        // the failed answer was not kept.
        s.click("tax_authorities_picker").click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ");
        assertEquals("Бостандық ауданы бойынша МКБ", ((android.widget.TextView) s.find("tax_authorities_picker")).getText().toString());
    }
}
