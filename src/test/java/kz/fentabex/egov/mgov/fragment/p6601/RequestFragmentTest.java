/*
 * Tests the two-step P66.01 form for a child's health trip. The main test stores a phone number to
 * prefill the contact field and fills school and region as the parent. It checks the child name
 * looked up by IIN, then moves to step two. There it uploads a PDF and ticks both agreements
 * before signing by SMS code. A second test checks the same name lookup when a representative
 * applies.
 */
package kz.fentabex.egov.mgov.fragment.p6601;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void parentsRequestForAChildsTripForHealthIsSignedBySmsCodeOnlyOnceTheFormIsComplete() throws Exception {
        File doc = new File("/mnt/sdcard/p6601-" + System.nanoTime() + ".pdf");   // FileChooser lists /mnt/sdcard
        doc.getParentFile().mkdirs();
        // The content starts with a PDF header. The finally block deletes the file even on
        // failure.
        Files.write(doc.toPath(), "%PDF-1.4 medical certificate".getBytes());
        try {
            // Storage permissions are granted before opening so FileChooser can list the file.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SharedPreferencesUtils.setPhoneNumber(RuntimeEnvironment.getApplication(), "77011234567");   // the stored number prefills the contact phone
            Screen s = Services.open("P66.01");
            assertNull(s.show(), s.find("request_button"));   // step 2's, not on step 1
            s.type("p66_01_school_edittext", "Гимназия № 56").type("p66_01_grade_edittext", "7А").type("email_edittext", "arman@mail.example");
            // The stored 77011234567 is shown without its leading 7 and masked as (701) 123-45-67.
            assertEquals("(701) 123-45-67", ((TextView) s.find("contact_number_edittext")).getText().toString());
            s.click("pickerRegionSchools").click("г. Алматы").click("Бостандыкский район");
            // Choosing the parent role shows the child IIN field. The typed IIN fills the child's
            // name.
            s.click("P66_01_parent").type("p66_01_child_iin_edittext", "150305600123");
            assertEquals("ТУЛЕГЕНОВА АЯЛА АРМАНОВНА", ((TextView) s.find("p66_01_child_by_iin_textview")).getText().toString());
            // next_button opens step two, where the illness file is chosen from FileChooser.
            s.click("next_button").click("load_illness_file").scroll(doc.getName()).click(doc.getName());
            s.click("p66_01_agreement1_checkBox").click("p66_01_agreement2_checkBox");
            // The request button is pressed only after both agreements are ticked.
            Services.signWithSms(s.click("request_button"));
            assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
        } finally {
            doc.delete();
        }
    }

    @Test
    public void representativeSeesTheNameOfTheChildWhoseIinIsTyped() throws Exception {
        Screen s = Services.open("P66.01");
        s.click("P66_01_representative").type("p66_01_child_iin_edittext", "150305600123");
        assertEquals(s.show(), "ТУЛЕГЕНОВА АЯЛА АРМАНОВНА", ((TextView) s.find("p66_01_child_by_iin_textview")).getText().toString());
    }
}
