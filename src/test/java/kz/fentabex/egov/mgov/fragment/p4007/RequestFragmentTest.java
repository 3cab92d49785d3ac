/*
 * Tests the P40.07 licence form's photo and signature uploads through FileChooser, using PNG files
 * the png helper writes to /mnt/sdcard. The happy path fills the form, uploads both files and pays
 * the fee. It checks the paid status, then signs by SMS code. The second test shows a 3999-byte
 * photo rejected with the size warning. Files made by png are kept in files and deleted after
 * every test.
 */
package kz.fentabex.egov.mgov.fragment.p4007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    /**
     * Each file png creates is added here so deleteFiles removes it even when the test fails.
     */
    private final List<File> files = new ArrayList<>();

    @After
    public void deleteFiles() { files.forEach(File::delete); }

    /** A PNG file of the given size in /mnt/sdcard, where FileChooser looks. */
    File png(String name, int size) throws Exception {
        byte[] b = new byte[size];
        // Only the first four bytes are a PNG signature and the rest stay zero, so size alone sets
        // the file length.
        System.arraycopy(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, 0, b, 0, 4);
        // A nanoTime prefix makes the name unique, so scroll and click reach this test's file and
        // no leftover one.
        File f = new File("/mnt/sdcard/" + System.nanoTime() + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
        files.add(f);
        return f;
    }

    @Test
    public void licenceReplacementWithPhotoAndSignatureIsPaidThenSigned() throws Exception {
        File photo = png("-photo.png", 6000), sign = png("-sign.png", 5000);
        // Storage permissions are granted before the form opens so the chooser can list the files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screen s = Services.open("P40.07");
        s.click("bloodtype_picker").click("II (A)").click("scons_picker").click("г. Алматы, ул. Утепова, 5").type("phone_number_edittext", "7011234567");
        s.click("download_photo").click("closeButton").scroll(photo.getName()).click(photo.getName());
        s.click("download_sign").click("closeButton").scroll(sign.getName()).click(sign.getName());
        s.click("continue_button").click("closeButton");   // the fee: continue
        // A department and then a branch are chosen before paying.
        Services.pay(s.click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ"));
        assertEquals(Services.str(R.string.paid), Services.status(s));
        Services.signWithSms(s.click("continue_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void photoUnder4000BytesIsRejected() throws Exception {
        // 3999 bytes is one below the 4000-byte limit in the test's name. The 6000- and 5000-byte
        // files in the other test are accepted.
        File photo = png("-photo.png", 3999);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screen s = Services.open("P40.07");
        s.click("download_photo").click("closeButton").scroll(photo.getName()).click(photo.getName());
        assertNotNull(s.find(Services.str(R.string.warning_size)));
        // The rejected file's name does not appear on the form.
        assertNull(s.find(photo.getName()));
    }
}
