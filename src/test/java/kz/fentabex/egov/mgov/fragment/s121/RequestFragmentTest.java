/*
 * Robolectric test of service P1.21, looking up an entrepreneur's status by IIN. An unregistered
 * IIN must bring up the error text for code 007. The registered Services.IIN then shows the
 * Kazakh-language name. Rating the result must end with the vote-success message.
 */
package kz.fentabex.egov.mgov.fragment.s121;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void entrepreneurStatusIsShownAndRatedAndAnUnregisteredIinIsRefused() throws Exception {
        Screen s = Services.open("P1.21");
        s.type("editTextIIN", "870512400327").click("next_button");
        // The error is found by its own text, looked up from the string resource.
        assertNotNull(s.find(Services.str(R.string.service_p1_21_error_code_007)));
        // closeButton dismisses the error, and the same field is retyped with the registered IIN.
        s.click("closeButton").type("editTextIIN", Services.IIN).click("next_button");
        assertEquals("\"Тулегенов\" ЖК", ((TextView) s.find("name_sp_kaz_textview")).getText().toString());
        s.click("assessment_button_layout").click("btPositive");
        assertNotNull(s.show(), s.find(Services.str(R.string.voted_with_success)));
    }
}
