/*
 * Tests the P65.07 housing application's address picking and document upload. The main test picks
 * a region and an address through nested pickers and searches the register. It checks the
 * assembled address, adds a phone and uploads one PDF to two slots. It sends and expects the
 * in-processing status. Another test rotates the address screen mid-pick and checks that the
 * result still reaches the form. A third picks a locality with no streets and expects the
 * not-found view with manual input.
 */
package kz.fentabex.egov.mgov.fragment.p6507;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void applicationWithAChosenFlatAndUploadedDocumentsIsStarted() throws Exception {
        File doc = new File("/mnt/sdcard/p6507-" + System.nanoTime() + ".pdf");   // FileChooser lists /mnt/sdcard
        doc.getParentFile().mkdirs();
        // The content only needs a PDF header so the chooser accepts it. The finally block deletes
        // the file even on failure.
        Files.write(doc.toPath(), "%PDF-1.4 certificate".getBytes());
        try {
            // Storage permissions are granted before the form opens so FileChooser can list the
            // file.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Screen s = Services.open("P65.07");
            s.click("region_picker").click("г. Алматы").click("Бостандыкский район");
            // The address picker runs city, then district, then street. Its names are in Kazakh,
            // unlike the region picker's.
            s.click("select_address_textview").click("change_adress_picker").click("Алматы қ.").click("Бостандық ауданы").click("Тимирязев көшесі");
            s.type("house_picker", "15").type("apartment_picker", "4");
            s.click("continue_button").click("search_address_button");   // the address screen's, drawn over the form's
            // The found address joins city, district, street, house 15 and flat 4 with ", ".
            assertEquals("Алматы қ., Бостандық ауданы, Тимирязев көшесі, 15, 4", ((TextView) s.find("address_textview")).getText().toString());
            // Fields on the form's second part end in "1".
            s.type("phone_number_edittext1", "7011234567").click("agree_checkBox").click("continue_button");
            // The same PDF fills both the health certificate and the diploma slot.
            s.click("add_health_cert_button1").scroll(doc.getName()).click(doc.getName()).click("diplom_button1").scroll(doc.getName()).click(doc.getName());
            s.click("agree_kpssu_checkBox").click("send_button");
            assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
        } finally {
            doc.delete();
        }
    }

    @Test
    public void anAddressFoundAfterThePhoneTurnedReachesTheForm() throws Exception {
        // Repeats the address pick, but rotates the address screen before any picker is used.
        Screen s = Services.open("P65.07");
        s.click("region_picker").click("г. Алматы").click("Бостандыкский район").click("select_address_textview");
        List<ActivityController<?>> stack = ReflectionHelpers.getField(s, "stack");
        stack.get(stack.size() - 1).recreate();   // the phone turned: the address screen is made again from the saved state
        // settle() lets the recreated screen finish before its pickers are clicked.
        s.settle().click("change_adress_picker").click("Алматы қ.").click("Бостандық ауданы").click("Тимирязев көшесі");
        s.type("house_picker", "15").type("apartment_picker", "4").click("continue_button").click("search_address_button");
        assertEquals(s.show(), "Алматы қ., Бостандық ауданы, Тимирязев көшесі, 15, 4", ((TextView) s.find("address_textview")).getText().toString());
    }

    @Test
    public void aLocalityWithoutStreetsIsLookedUp() throws Exception {
        Screen s = Services.open("P65.07");
        s.click("region_picker").click("г. Алматы").click("Бостандыкский район");
        // Астана қ. has no streets, so closeButton closes the empty street list.
        s.click("select_address_textview").click("change_adress_picker").click("Астана қ.").click("closeButton");
        s.type("house_picker", "1").type("apartment_picker", "1").click("continue_button");
        assertTrue(s.show(), s.find("not_found_textview").isShown());   // the register has no such flat: back on the form, with manual input offered
    }
}
