/*
 * Robolectric tests of the electronic document storage for a signed-in user. Before each test the
 * Server is reset, the user signs in and the welcome screen is marked as shown. storage saves a
 * sign-in process in preferences, starts HomeActivity and opens ElectronicStorageActivity from it.
 * The Server's "inbox_storage" data keeps the user's documents as an array under the IIN. Tests
 * edit it before opening to make the storage empty or full, and read it afterwards to count
 * uploads. The tests cover preview, download, delete and its refusal, upload and the space limit,
 * both filters, the empty state, storage info and the EDS prompt.
 */
package kz.fentabex.egov.mgov.fragment.electronic_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.text.format.Formatter;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.activity.ElectronicStorageActivity;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentsListInfo;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class ElectronicStorageFragmentTest {
    @Before
    public void signIn() throws Exception {
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
    }

    private static Screen storage(ChooseSignInFragment.SignInProcess signIn) {
        // The sign-in process is stored before any activity is created, so the storage screen
        // opened next reads the chosen value.
        SharedPreferencesUtils.setSignInProcess(RuntimeEnvironment.getApplication(), signIn);
        Screen s = new Screen(HomeActivity.class, null);
        ElectronicStorageActivity.start(s.front());
        // settle lets the started storage activity come to the front and load before the Screen is
        // returned.
        return s.settle();
    }

    /** Writes a PDF on the device and saves it to the storage as a user picks it there. */
    private static Screen upload(File file) throws Exception {
        // Files.write needs the parent directory to exist, so mkdirs creates it if it is missing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4 passport".getBytes());
        Screen s = storage(ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS).click("add_file").click("file_choose").scroll(file.getName()).click(file.getName());
        // The document is named "Паспорт" and given the Diploma type. The list then shows it as
        // "Паспорт.pdf", with the picked file's extension added.
        return s.type("file_name", "Паспорт").click("file_type_picker").click("Diploma").click("file_saved");
    }

    @Test
    public void aDocumentIsPreviewedSavedAndDeleted() {
        Screen s = storage(ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS).click("Диплом бакалавра");
        // The preview WebView must load the file URL of document 7002.
        assertTrue(shadowOf((WebView) s.find("file_preview")).getLastLoadedUrl().endsWith("/store-docs/file/7002/2"));
        shadowOf(s.front()).clickMenuItem(R.id.action_save);
        DownloadManager dm = (DownloadManager) s.front().getSystemService(Context.DOWNLOAD_SERVICE);
        // getRequestCount() - 1 is the index of the newest DownloadManager request, the one the
        // save menu item just queued.
        assertTrue(shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1)).getUri().toString().endsWith("/store-docs/file/7002/2"));
        shadowOf(s.front()).clickMenuItem(R.id.action_delete);
        // settle lets the delete request finish and the app return to the list before the
        // assertions run.
        s.settle();
        assertEquals(ElectronicStorageActivity.class, s.front().getClass());
        assertTrue(s.show(), s.show().contains("Адресная справка"));
        assertFalse(s.show(), s.show().contains("Диплом бакалавра"));
    }

    @Test
    public void aDocumentUsedInAServiceIsNotDeleted() {
        Screen s = storage(ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS).click("Адресная справка");
        shadowOf(s.front()).clickMenuItem(R.id.action_delete);
        s.settle();
        assertTrue(s.show(), s.show().contains("the document is used in a service"));
        // Two back presses return from the refused document to the list, where it must still be
        // listed.
        s.back().back();
        assertTrue(s.show(), s.show().contains("Адресная справка"));
    }

    @Test
    public void aFileChosenFromTheDeviceIsUploadedAndListed() throws Exception {
        File file = new File("/mnt/sdcard/scan-" + System.nanoTime() + ".pdf");
        try {
            Screen s = upload(file);
            assertTrue(s.show(), s.show().contains("Паспорт.pdf"));
            // The user starts with 2 documents, the count the refused-upload test keeps, so a
            // saved upload makes 3.
            assertEquals(3, Server.data("inbox_storage").getAsJsonObject().getAsJsonArray("850314300122").size());
        } finally {
            file.delete();
            // The parent directory is removed only if the upload left it empty.
            file.getParentFile().delete();
        }
    }

    @Test
    public void anUploadRefusedForLackOfSpaceSaysSoAndStaysOpen() throws Exception {
        // maxBytes becomes 48213 + 512000 = 560213. That is the same total the storage-info test
        // shows as used, so any new file exceeds the limit.
        Server.data("inbox_storage").getAsJsonObject().addProperty("maxBytes", 48213 + 512000);   // all space used
        File file = new File("/mnt/sdcard/scan-" + System.nanoTime() + ".pdf");
        try {
            Screen s = upload(file);
            // The message must show and file_saved must still be visible, which means the upload
            // form stayed open after the refusal.
            assertTrue(s.show(), s.show().contains("no space") && s.find("file_saved").isShown());
            // The count stays at the starting 2 documents, so nothing was stored.
            assertEquals(2, Server.data("inbox_storage").getAsJsonObject().getAsJsonArray("850314300122").size());
        } finally {
            file.delete();
        }
    }

    @Test
    public void aDocumentsListWithDocumentsIsSerializable() throws Exception {
        // Gson builds a list holding one document record from this minimal JSON.
        DocumentsListInfo info = new Gson().fromJson("{\"myDocuments\": {\"documentRecordList\": [{\"documentId\": \"7002\", \"nameDocumentType\": {\"enText\": \"Diploma\"}}]}}", DocumentsListInfo.class);
        // writeObject throws NotSerializableException if any object reachable from the list cannot
        // be serialized, and that fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(info);
    }

    @Test
    public void theFilterListsOnlyUploadedDocuments() {
        Screen s = storage(ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS);
        shadowOf(s.front()).clickMenuItem(R.id.filter);
        // settle lets the filter screen open after the menu click before its controls are tapped.
        s.settle().click("filter_uploaded").click("filter_button_filter");
        assertTrue(s.show(), s.show().contains("Диплом бакалавра"));
        assertFalse(s.show(), s.show().contains("Адресная справка"));
    }

    @Test
    public void anEmptyStorageLeavesTheLoadingViewAndSaysItIsEmpty() {
        // The user's document array is replaced with an empty one before the storage opens.
        Server.data("inbox_storage").getAsJsonObject().add("850314300122", new com.google.gson.JsonArray());
        Screen s = storage(ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS);
        // Child 0 of viewFlipper1 stays displayed when there is nothing to list, and the empty
        // text must be visible.
        assertEquals(0, ((android.widget.ViewFlipper) s.find("viewFlipper1")).getDisplayedChild());
        assertTrue(s.show(), s.find("empty_text_view").isShown());
    }

    @Test
    public void theFilterEndDayKeepsDocumentsSavedThatDay() {
        Screen s = storage(ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS);
        shadowOf(s.front()).clickMenuItem(R.id.filter);
        s.settle().click("filter_date_start").date("2023-11-15").click("closeButton");
        // The start and end are the same day, so documents saved at any time on that day must pass
        // the end bound.
        s.click("filter_date_end").date("2023-11-15").click("closeButton").click("filter_button_filter");   // Адресная справка is saved on 15-11-2023 at 04:13 in Almaty
        assertTrue(s.show(), s.show().contains("Адресная справка"));
        assertFalse(s.show(), s.show().contains("Диплом бакалавра"));
    }

    @Test
    public void theStorageInfoShowsTheSpaceUsedAndFree() {
        Screen s = storage(ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS);
        ((ListView) s.find("listViewFiles")).getChildAt(0).performClick();
        s.settle();
        // The expected text is built with Formatter.formatShortFileSize for 560213 bytes rather
        // than written out, so it uses the locale's formatting.
        assertTrue(s.show(), s.show().contains(Formatter.formatShortFileSize(s.front(), 48213 + 512000)));
    }

    @Test
    public void withoutEdsSignInTheStorageAsksToSignInWithEds() {
        // Under password sign-in the storage offers "Sign in" instead of the documents.
        Screen s = storage(ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN).click("Sign in");
        assertEquals(ActivationActivity.class, s.front().getClass());
        // The activation screen must be opened with the "goToEds" extra.
        assertTrue(s.front().getIntent().hasExtra("goToEds"));
    }
}
