/*
 * Robolectric test of service P22.02, an address reference. The address is picked level by level,
 * and the flat type, house and flat numbers are entered. The found address is checked as one
 * joined line, then the reference is signed with EDS and the test expects the in-processing
 * status.
 */
package kz.fentabex.egov.mgov.fragment.s2202;

import static org.junit.Assert.assertEquals;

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
    public void flatIsFoundInTheRegisterAndItsAddressReferenceSigned() throws Exception {
        Screen s = Services.open("P22.02");
        s.click("room_type_picker").click("Almaty").click("Bostandyk district").click("Abay avenue");   // the address picker comes first
        // The path room_layout/room_type_picker reaches the picker of that id inside the room
        // layout, not the address picker used above.
        s.click("room_layout/room_type_picker").click("Flat").type("house_number_edit_text", "52").type("room_number_edit_text", "17").click("next_button");
        assertEquals("Almaty, Bostandyk district, Abay avenue, 52, flat 17", ((TextView) s.find("address_searched_text_view")).getText().toString());
        Services.signWithEds(s.click("sign_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }
}
