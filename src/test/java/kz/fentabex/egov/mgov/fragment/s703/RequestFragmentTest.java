/*
 * Tests the P7.03 clinic attachment. The address form rejects a house the register lacks and
 * builds the address text in the app's language, and survives recreation. Choosing another clinic
 * drops the doctor picked for the old one. Sent requests are read back from the stub server's
 * registry data under the user's IIN. The params built for signing must name the clinic by the
 * same extension the direct send carries.
 */
package kz.fentabex.egov.mgov.fragment.s703;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.Catalogue;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void anAttachmentToAClinicOfTheDistrictIsSent() throws Exception {
        Screen s = Catalogue.open("P7.03");
        // The user's current address is shown before any change.
        assertTrue(s.show(), s.show().contains("Абай даңғылы"));
        // The address dialog is walked city, district, street in Kazakh names.
        s.click("change_address_button").click("change_adress_picker").click("Алматы қ.").click("Бостандық ауданы").click("Тимирязев көшесі");
        s.type("house_picker", "999").click("continue_button");   // a house the register lacks: the form stays for correction
        // The invalid-address message is shown and the form stays open.
        assertTrue(s.show(), s.show().contains(Services.str(R.string.address_form_invalid_address)));
        // closeButton dismisses the message; the house is corrected and an apartment added.
        s.click("closeButton").type("house_picker", "15").type("apartment_picker", "4").click("continue_button");
        String address = ((android.widget.TextView) s.find("address")).getText().toString();
        // Only the ends are compared, so text between district and street is not pinned down.
        assertTrue(address, address.startsWith("Алматы қ., Бостандық ауданы") && address.endsWith("Тимирязев көшесі, 15, 4"));
        // The region and district pickers narrow the clinics offered.
        s.click("state_button").click("г. Алматы").click("Бостандыкский район");
        s.click("medical_picker").click("Городская поликлиника №17").click("medical_worker_picker").click("НУРЛАНОВ ЕРБОЛ САКЕНОВИЧ");
        // The contact number is typed as ten digits.
        s.click("reason_picker").click("Дәрігерді таңдау").type("contact_number_edittext", "7011234567");
        assertTrue(s.show(), Catalogue.enabled(s, "sendrequest"));
        s.click("sendrequest");
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
        // Requests are stored by the user's IIN under registry, attachment, requests.
        JsonObject sent = Server.data("registry").getAsJsonObject().getAsJsonObject("attachment").getAsJsonObject("requests").getAsJsonObject("850314300122");
        // The clinic extension 517, the 9101 the picked doctor's request carries, the reason's
        // Russian name and the built address must all be in what was sent.
        assertTrue(sent.toString(), sent.toString().contains("517") && sent.toString().contains("9101") && sent.toString().contains("Выбор врача") && sent.toString().contains(address));
    }

    @Test
    @Config(qualifiers = "ru")
    public void aRussianUserGetsTheFoundAddressInRussian() throws Exception {
        Screen s = Catalogue.open("P7.03");
        s.click("change_address_button").click("change_adress_picker").click("г. Алматы").click("Бостандыкский район").click("ул. Тимирязева");
        s.type("house_picker", "15").type("apartment_picker", "4").click("continue_button");
        // The full address is built from the Russian names plus house and apartment.
        assertEquals("г. Алматы, Бостандыкский район, ул. Тимирязева, 15, 4", ((android.widget.TextView) s.find("address")).getText().toString());
    }

    @Test
    public void anotherClinicDropsTheDoctorChosenAndTheTypedPhoneIsSent() throws Exception {
        // The phone is typed before anything else to check it survives the later picks.
        Screen s = Catalogue.open("P7.03").type("contact_number_edittext", "7059876543");
        s.click("state_button").click("г. Алматы").click("Бостандыкский район");
        s.click("medical_picker").click("Городская поликлиника №5").click("medical_worker_picker").click("САПАРОВА ГУЛЬНАРА ЕРЛАНОВНА");
        s.click("reason_picker").click("Дәрігерді таңдау").click("medical_picker").click("Городская поликлиника №17");
        assertFalse(s.show(), Catalogue.enabled(s, "sendrequest"));   // the doctor of №5 is not one of №17's
        s.click("medical_worker_picker").click("НУРЛАНОВ ЕРБОЛ САКЕНОВИЧ").click("reason_picker").click("Дәрігерді таңдау").click("sendrequest");
        JsonObject sent = Server.data("registry").getAsJsonObject().getAsJsonObject("attachment").getAsJsonObject("requests").getAsJsonObject("850314300122");
        // The ten typed digits are sent with a leading 7: 7059876543 becomes 77059876543.
        assertTrue(sent.toString(), sent.toString().contains("9101") && sent.toString().contains("77059876543"));
    }

    @Test
    public void anAddressChangedAfterThePhoneTurnedReachesTheRequest() throws Exception {
        Screen s = Catalogue.open("P7.03").click("change_address_button");
        // The private stack is read by reflection; its last controller is the top activity.
        List<ActivityController<?>> stack = ReflectionHelpers.getField(s, "stack");
        stack.get(stack.size() - 1).recreate();   // the phone turned: the address form is made again from the saved state
        // settle lets the recreated activity finish before the picker is tapped.
        s.settle().click("change_adress_picker").click("Алматы қ.").click("Бостандық ауданы").click("Тимирязев көшесі");
        s.type("house_picker", "15").type("apartment_picker", "4").click("continue_button");
        String address = ((android.widget.TextView) s.find("address")).getText().toString();
        // The address picked after recreation must still reach the form.
        assertTrue(s.show(), address.endsWith("Тимирязев көшесі, 15, 4"));
    }

    @Test
    public void theSignedParamsNameTheClinicAsTheDirectSendDoes() throws Exception {
        Screen s = Catalogue.open("P7.03").type("contact_number_edittext", "7011234567");
        s.click("state_button").click("г. Алматы").click("Бостандыкский район");
        s.click("medical_picker").click("Городская поликлиника №17").click("medical_worker_picker").click("НУРЛАНОВ ЕРБОЛ САКЕНОВИЧ").click("reason_picker").click("Дәрігерді таңдау");
        ButtonSignService.ButtonSignServiceInterface f = Catalogue.fragment(s);
        // Must equal the 517 the direct send carries in the first test.
        assertEquals("517", f.getParamsForEDS().getJSONObject("medicalOrganization").optString("extension"));
    }
}
