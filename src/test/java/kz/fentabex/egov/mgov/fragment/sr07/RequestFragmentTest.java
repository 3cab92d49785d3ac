/*
 * Searches SR.07 vehicle inspection by a plate typed with spaces and lowercase letters, expecting
 * the served make and model on screen.
 */
package kz.fentabex.egov.mgov.fragment.sr07;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void inspectionFoundByPlate() throws Exception {
        Screen s = ServiceOpener.open("SR.07");
        s.type("editTextLicencePlate", "123 abc 02").click("searchButton");
        assertTrue(s.show(), s.show().contains("TOYOTA CAMRY"));
    }
}
