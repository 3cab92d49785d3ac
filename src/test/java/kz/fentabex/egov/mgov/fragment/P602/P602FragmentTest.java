/*
 * Exercises the social-status service, opened from the catalogue by its code. It covers looking up
 * an IIN, changing the user's own status, and reading the parameters the fragment hands to
 * signing. Each test opens a fresh screen, types an IIN and presses send. The change path picks
 * the status, sub-status and payment option from dialogs and fills in the organisation. It then
 * takes the fragment from the container and inspects getParamsForEDS before the SMS signing step.
 */
package kz.fentabex.egov.mgov.fragment.P602;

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
public class P602FragmentTest {
    @Test
    public void ownStatusCanBeChangedWithStatusSubStatusAndOrganisation() throws Exception {
        Screen s = Catalogue.open("P6.02");
        s.type("iin_edittext", "850314300122").click("send_button");
        assertTrue(s.show(), s.show().contains("Social status for IIN 850314300122"));
        s.click("changestatus_button").click("status_button").click("Benefit recipient");
        s.click("advanced_status_button").click("Childcare");
        s.click("pay_osms_button").click("Pays health insurance contributions");
        // Continue stays disabled until the organisation is typed, even when all three choices are
        // made.
        assertFalse(Catalogue.enabled(s, "continue_button"));
        s.type("organization_edittext", "ТОО Алатау Софт");
        assertTrue(Catalogue.enabled(s, "continue_button"));
        P602Fragment f = (P602Fragment) ((android.support.v4.app.FragmentActivity) s.front()).getSupportFragmentManager().findFragmentById(R.id.container);
        JSONObject p = f.getParamsForEDS();
        // The four values are joined into one string, so a single assertion checks the status
        // code, sub-status code, payment flag and surname together.
        assertEquals("15 151 PAYS ТУЛЕГЕНОВ", p.get("socialstatus") + " " + p.get("dopStatus") + " " + p.get("ocms") + " " + p.get("lastName"));
        Services.signWithSms(s.click("continue_button"));
        // Once signed, the request shows the in-processing status and the service title.
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
        assertTrue(s.show(), s.show().contains("Change of social status"));
    }

    @Test
    public void aStatusWithoutSubStatusSendsNoSubStatusChosenBefore() throws Exception {
        Screen s = Catalogue.open("P6.02");
        s.type("iin_edittext", "850314300122").click("send_button");
        s.click("changestatus_button").click("status_button").click("Benefit recipient");
        s.click("advanced_status_button").click("Childcare");
        // Choosing a new status after a sub-status was picked must drop that sub-status: the
        // params carry status 17 and no dopStatus key.
        s.click("status_button").click("Student");
        s.click("pay_osms_button").click("Pays health insurance contributions");
        s.type("organization_edittext", "ТОО Алатау Софт");
        assertTrue(Catalogue.enabled(s, "continue_button"));
        P602Fragment f = (P602Fragment) ((android.support.v4.app.FragmentActivity) s.front()).getSupportFragmentManager().findFragmentById(R.id.container);
        JSONObject p = f.getParamsForEDS();
        assertEquals("17", p.get("socialstatus"));
        assertFalse(p.toString(), p.has("dopStatus"));
    }

    @Test
    public void anotherPersonsStatusOffersNoChangeAndAShortIinIsRefused() throws Exception {
        Screen s = Catalogue.open("P6.02");
        s.type("iin_edittext", "920721400454").click("send_button");
        // Either of the two labels is accepted as proof that the other person's record was shown.
        assertTrue(s.show(), s.show().contains("ОСМС") || s.show().contains("МӘМС"));
        // No change button is offered for someone else's IIN.
        assertNull(s.find("changestatus_button"));
        // A new request with a four-digit IIN is refused with the incorrect-IIN message.
        s.click("newrequest_button").type("iin_edittext", "9207").click("send_button");
        assertTrue(s.show(), s.show().contains(s.front().getString(R.string.incorrect_iin)));
    }
}
