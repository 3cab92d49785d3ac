/*
 * Tests that a request in the user's inbox is approved after signing with a key file made for the
 * test. The key's path is stored in preferences before HomeActivity opens, so the EDS option can
 * find it. The test then agrees, enters the key password, sends the request and expects the screen
 * to read Approved.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.KeyFiles;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class DefaultApprovalCertificateFragmentTest {
    @Test
    public void anInboxRequestIsApprovedWithTheEdsKey() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Server.reset();
        Screen.signIn(Services.IIN, "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(c, true);
        // The key file is written into the app's files directory and protected with KEY_PASSWORD,
        // the same password typed into etPassword later.
        SharedPreferencesUtils.setCertificatePath(c, KeyFiles.create(Services.IIN, Services.KEY_PASSWORD, new File(c.getFilesDir(), "eds.p12")).getPath());
        Screen s = new Screen(HomeActivity.class, null).click("action_one_inbox").click("request_history_row").click("Address certificate");
        s.click("Agree").click("EDS").type("etPassword", Services.KEY_PASSWORD).click("closeButton").click("request_button");
        assertTrue(s.show(), s.show().contains("Approved"));
    }
}
