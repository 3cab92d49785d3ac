/*
 * Runs the P25.01 sitting registration end to end under Robolectric. A stored phone number
 * prefills the form, then the region, date, time, test type and category are picked in order. The
 * test then checks the phone in the request the stub server recorded, the approved status, and
 * that cancelling removes the cancel button.
 */
package kz.fentabex.egov.mgov.fragment.s2501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.google.gson.JsonArray;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void registrationForASittingIsSentApprovedAndCancelled() throws Exception {
        // Starts tomorrow and skips Saturday and Sunday (getValue 6 and 7) so a date is offered; a
        // Friday run tries Saturday, then Sunday, and settles on Monday.
        LocalDate day = LocalDate.now().plusDays(1);
        while (day.getDayOfWeek().getValue() > 5) day = day.plusDays(1);
        SharedPreferencesUtils.setMsisdn(RuntimeEnvironment.getApplication(), "77011234567");   // the stored number prefills the phone
        Screen s = Services.open("P25.01");
        // The eleven stored digits are shown without their leading 7 and masked as the local
        // number.
        assertEquals("(701) 123-45-67", ((TextView) s.find("phone_number_edittext")).getText().toString());
        // The date is clicked by its dd-MM-yyyy text, so the picker must list the weekday chosen
        // above.
        s.click("region_picker").click("Алматы қ. бойынша филиал").click("date_of_testing_picker").click(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")))
                .click("time_of_testing_picker").click("10:00 | 2").click("type_of_category_picker").click("Заңнаманы білуге тестілеу")
                .click("category_picker").click("A санаты").click("next_button");
        // Requests pile up per IIN, so the last element is the one just sent.
        JsonArray sent = Server.data("services").getAsJsonObject().getAsJsonObject("requests").getAsJsonArray(Services.IIN);
        assertEquals("+77011234567", sent.get(sent.size() - 1).getAsJsonObject().getAsJsonObject("params").get("phone").getAsString());
        assertEquals(Services.str(R.string.approved), Services.status(s));   // the result screen reads the state a second time
        s.click("cancel_register_button").click("button1");   // OK
        // The screen dump is the failure message if the button survives the confirmed cancel.
        assertNull(s.show(), s.find("cancel_register_button"));
    }
}
