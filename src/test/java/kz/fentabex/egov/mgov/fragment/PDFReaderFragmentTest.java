/*
 * Tests how documents attached to inbox requests and payments are opened. A generated document is
 * downloaded into the app's files, shown in the PDF reader and copied to Downloads. A link that is
 * not a generated document is offered to the browser through a dialog. signIn resets the stub
 * server and signs in before each test, container fetches whatever fragment fills the main
 * container, and tapRow clicks a file row. The last test opens the activation flow straight at its
 * browser step.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class PDFReaderFragmentTest {
    @Before
    public void signIn() throws Exception {
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
    }

    private static Object container(Screen s) {
        // Returned as Object so that instanceof can be asserted on whatever the container holds.
        return ((FragmentActivity) s.front()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A file row listens on the row itself, not on its name. */
    private static Screen tapRow(Screen s, String name) {
        ((View) s.find(name).getParent()).performClick();
        return s.settle();
    }

    @Test
    public void aRequestsGeneratedDocumentIsDownloadedShownAndSavedToDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so that the save action can write to the public
        // Downloads directory.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screen s = new Screen(HomeActivity.class, null).click("action_one_inbox").click("request_history_row")
                .click("Address certificate");
        tapRow(s, "Certificate");
        assertTrue(String.valueOf(container(s)), container(s) instanceof PDFReaderFragment);
        // The downloaded file is named after the row's title, and its content is checked for the
        // request and document numbers the stub server writes.
        File saved = new File(app.getFilesDir(), "document_Certificate.pdf");
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("Request 002241100123 document 12"));
        shadowOf(s.front()).clickMenuItem(R.id.action_save);
        s.settle();
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "document_Certificate.pdf");
        assertTrue(copy.exists());
        // Equal lengths show that the copy holds the whole file.
        assertEquals(saved.length(), copy.length());
    }

    @Test
    public void aLinkThatIsNoGeneratedDocumentIsOfferedToTheBrowser() {
        Screen s = new Screen(HomeActivity.class, null).click("action_one_inbox").click("payment_history_row")
                .click("Fine payment");
        // The dialog's button1 is a wrapper view, so its inner button is the one pressed.
        tapRow(s, "Receipt").find("button1").findViewById(R.id.button).performClick();
        // The browser launch is read from the activity's queue of started intents.
        Intent browser = shadowOf(s.front()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/oinbox-v2-payments/801/receipt"));
    }

    @Test
    public void theBrowserStepShowsTheBrowserPage() {
        // Cleared before the activity starts, so it opens as it would for an unregistered user.
        SharedPreferencesUtils.setRegistered(RuntimeEnvironment.getApplication(), false);
        Screen s = new Screen(ActivationActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class)
                .putExtra("type", "SignIn").putExtra(ExtrasUtils.EXTRA_STEP, ActivationActivity.GetBrowser));
        // The browser step lives in the pager, not in the main container.
        assertTrue(((FragmentActivity) s.front()).getSupportFragmentManager().findFragmentById(R.id.pager) instanceof BrowserFragment);
    }
}
