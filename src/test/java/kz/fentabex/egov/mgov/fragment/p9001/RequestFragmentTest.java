/*
 * Fills the P90.01 inspection-act form with building details and an inspection. It uploads a PDF
 * written to /mnt/sdcard through FileChooser, signs by SMS code and expects the in-processing
 * status.
 */
package kz.fentabex.egov.mgov.fragment.p9001;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void inspectionActWithAnUploadedFileIsSignedBySmsCode() throws Exception {
        File act = new File("/mnt/sdcard/act-" + System.nanoTime() + ".pdf");   // FileChooser lists /mnt/sdcard
        act.getParentFile().mkdirs();
        // The content starts with a PDF header. The finally block deletes the file even if a step
        // fails.
        Files.write(act.toPath(), "%PDF-1.4 act".getBytes());
        try {
            // Storage permissions are granted before opening so FileChooser can list the file.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Screen s = ServiceOpener.open("P90.01");
            s.type("building_edittext", "Склад").type("description_edittext", "г. Алматы, ул. Жандосова, 10").type("type_edittext", "Нежилое");
            s.click("inspection_picker").click("Алматинская городская территориальная инспекция лесного хозяйства и животного мира");
            // The file is found in the chooser by its unique name, after scrolling to it.
            s.click("load_file").scroll(act.getName()).click(act.getName());
            Services.signWithSms(s.click("next_button"));
            assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
        } finally {
            act.delete();
        }
    }
}
