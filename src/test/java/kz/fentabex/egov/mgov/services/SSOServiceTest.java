/*
 * Checks SSOService against the stub server. With a live sign-in, the user stays logged in and no
 * activity is started. When server state is reset after sign-in, the ticket counts as expired: the
 * user is signed out and ActivationActivity opens flagged as session expired.
 */
package kz.fentabex.egov.mgov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class SSOServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test so server state from one test does not leak into the next.
     */
    @After
    public void resetServer() throws Exception { Server.reset(); }

    /**
     * Creates the service, then waits about three seconds (30 rounds of 100 ms), idling the main
     * looper after each sleep so results posted back from other threads are handled.
     */
    private void tick() throws Exception {
        Robolectric.buildService(SSOService.class).create();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theServiceProlongsTheTicket() throws Exception {
        Screen.signIn("850314300122", "Qwerty123");
        tick();
        assertTrue(SharedPreferencesUtils.isLoggedIn(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anExpiredTicketSignsOutAndReopensActivation() throws Exception {
        Screen.signIn("850314300122", "Qwerty123");
        Server.reset();
        tick();
        assertFalse(SharedPreferencesUtils.isLoggedIn(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ExtrasUtils.EXTRA_IS_SESSION_EXPIRED, false));
    }
}
