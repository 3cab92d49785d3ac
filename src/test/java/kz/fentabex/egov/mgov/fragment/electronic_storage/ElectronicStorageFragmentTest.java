package kz.fentabex.egov.mgov.fragment.electronic_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.webkit.WebView;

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
        SharedPreferencesUtils.setSignInProcess(RuntimeEnvironment.getApplication(), signIn);
        Screen s = new Screen(HomeActivity.class, null);
        ElectronicStorageActivity.start(s.front());
        return s.settle();
    }

    @Test
    public void aDocumentIsPreviewedSavedAndDeleted() {
        Screen s = storage(ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS).click("Диплом бакалавра");
        assertTrue(shadowOf((WebView) s.find("file_preview")).getLastLoadedUrl().endsWith("/store-docs/file/7002/2"));
        shadowOf(s.front()).clickMenuItem(R.id.action_save);
        DownloadManager dm = (DownloadManager) s.front().getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1)).getUri().toString().endsWith("/store-docs/file/7002/2"));
        shadowOf(s.front()).clickMenuItem(R.id.action_delete);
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
        s.back().back();
        assertTrue(s.show(), s.show().contains("Адресная справка"));
    }

    @Test
    public void withoutEdsSignInTheStorageAsksToSignInWithEds() {
        Screen s = storage(ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN).click("Electronic storage OK");
        assertEquals(ActivationActivity.class, s.front().getClass());
        assertTrue(s.front().getIntent().hasExtra("goToEds"));
    }
}
