package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.LanguageActivity;
import kz.fentabex.egov.mgov.fragment.personal_dossie.Dossier;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentLogOutTest {
    @Test
    public void logOutForgetsTheSessionAndStartsTheAppAfresh() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        SharedPreferencesUtils.setMsisdn(app, "77011234567");
        s.click("action_settings").click("logout_button");
        Thread.sleep(2000);   // the device update runs in an AsyncTask queued behind the dossier's
        s.settle();
        assertEquals(LanguageActivity.class, s.front().getClass());
        assertEquals("", SharedPreferencesUtils.getToken(app));
        assertEquals("", SharedPreferencesUtils.getIin(app));
    }
}
