/*
 * Tests P7.01. The clinic and address show on opening, and a call reason is required. The warning
 * appears only after a continue with no reason and goes once one is typed. The reason then reaches
 * the signed params. A second test checks the medical profile the fragment holds, clinic included,
 * can be written with Java serialization.
 */
package kz.fentabex.egov.mgov.fragment.s701;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.fragment.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void theClinicAndAddressAreShownAndAReasonIsRequired() throws Exception {
        Screen s = Catalogue.open("P7.01");
        assertTrue(s.show(), s.show().contains("г. Алматы, пр. Абая, 52, кв. 17") && s.show().contains("Городская поликлиника №5"));
        // No warning before the first continue.
        assertNull(s.find("call_reason_warning_text_view"));
        s.click("continue_button");
        // Continue with an empty reason shows the warning instead of signing.
        assertNotNull(s.find("call_reason_warning_text_view"));
        s.type("callReason", "Температура 39");
        assertNull(s.find("call_reason_warning_text_view"));
        assertTrue(((RequestFragment) Catalogue.fragment(s)).getParamsForEDS().toString().contains("Температура 39"));
        Services.signWithSms(s.click("continue_button"));
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void theMedicalProfileWithItsClinicIsSerializable() throws Exception {
        Screen s = Catalogue.open("P7.01");
        // The private profile is read by reflection, so renaming the field breaks this test.
        Object profile = ReflectionHelpers.getField(Catalogue.fragment(s), "mMedicalProfile");
        assertNotNull(profile);
        // writeObject throws NotSerializableException if any object reachable from the profile is
        // not Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(profile);
    }
}
