/*
 * Stores a generated key file's path in preferences, then opens the P6.40 form, which offers that
 * key for signing. The test steps through the agreement, sends and enters the key's password, then
 * refreshes. It expects the unemployed layout and not the employed one.
 */
package kz.fentabex.egov.mgov.fragment.p640;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.KeyFiles;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void requestSignedWithTheStoredKeyShowsTheUnemployedResult() throws Exception {
        // KeyFiles.create writes a key for this IIN and password into a temp file.
        File key = KeyFiles.create("850314300122", "keypass1", File.createTempFile("p640", ".p12"));
        // The stored certificate path is what lets the form offer this key.
        SharedPreferencesUtils.setCertificatePath(RuntimeEnvironment.getApplication(), key.getPath());
        Screen s = ServiceOpener.open("P6.40");
        assertTrue(s.show(), s.show().contains("Бостандыкский район, г. Алматы") && s.find("send_request") == null);   // one step at a time
        // Agreeing removes the agree button.
        assertTrue(s.show(), s.click("agree_button").find("agree_button") == null);
        s.click("send_request");
        assertTrue(s.show(), s.show().contains(key.getName()) && s.find("etPassword") != null);
        // The key's password is typed and the dialog closed before the request is sent.
        // refresh_button then fetches the result.
        s.type("etPassword", "keypass1").click("closeButton").click("request_button");
        s.click("refresh_button");
        assertTrue(s.show(), s.find("P6_40_unemployed_layout") != null && s.find("P6_40_employed_layout") == null);
    }
}
