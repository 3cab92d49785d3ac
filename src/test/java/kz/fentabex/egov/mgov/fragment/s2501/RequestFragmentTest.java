package kz.fentabex.egov.mgov.fragment.s2501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void registrationForASittingIsSentApprovedAndCancelled() throws Exception {
        LocalDate day = LocalDate.now().plusDays(1);
        while (day.getDayOfWeek().getValue() > 5) day = day.plusDays(1);
        Screen s = Services.open("P25.01");
        s.click("region_picker").click("Алматы қ. бойынша филиал").click("date_of_testing_picker").click(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")))
                .click("time_of_testing_picker").click("10:00 | 2").click("type_of_category_picker").click("Заңнаманы білуге тестілеу")
                .click("category_picker").click("A санаты").type("phone_number_edittext", "7011234567").click("next_button");
        assertEquals(Services.str(R.string.approved), Services.status(s));   // the result screen reads the state a second time
        s.click("cancel_register_button").click("button1");   // OK
        assertNull(s.show(), s.find("cancel_register_button"));
    }
}
