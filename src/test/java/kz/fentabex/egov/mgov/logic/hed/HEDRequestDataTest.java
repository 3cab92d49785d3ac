/*
 * Uploads a small temporary PDF through HEDRequestData.uploadToHed2 as a signed-in user and checks
 * that the listener receives a document id beginning with HED-.
 */
package kz.fentabex.egov.mgov.logic.hed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.model.hed.DocUploadResponse;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class HEDRequestDataTest {
    @Test
    public void theMultipartUploadTellsItsListenerTheDocumentId() throws Exception {
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        File file = File.createTempFile("scan", ".pdf");
        Files.write(file.toPath(), "%PDF-1.4 passport".getBytes());
        Screen s = new Screen(HomeActivity.class, null);
        final DocUploadResponse[] got = new DocUploadResponse[1];
        // The error callback throws, so a failed upload fails the test instead of leaving got[0]
        // null.
        HEDRequestData.uploadToHed2(s.front(), "SR.01", file, "PASSPORT", r -> got[0] = r, e -> { throw new AssertionError(e); });
        // Lets the asynchronous upload finish before the result is read.
        s.settle();
        assertEquals("HED-", got[0].documentId.substring(0, 4));
        file.delete();
    }
}
