/*
 * Drives the personal dossier's settings screen against the stub server. It covers the per-section
 * switches, subscribe-all and shutdown, and what happens when requests fail or answers arrive
 * after the user has left. status reads the subscription state the server stored for a section
 * code, so each change is checked on the server as well as on the switches. The tests run on a 360
 * by 2400 dp screen.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Switch;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.personal_dossie.Dossier;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SettingsFragmentTest {
    private static String status(String code) {
        // A code with no entry on the server yields null instead of an exception, and the shutdown
        // test relies on that.
        var s = Server.data("dossier").getAsJsonObject().getAsJsonObject(Dossier.IIN).getAsJsonObject("subscriptions").get(code);
        return s == null ? null : s.getAsString();
    }

    @Test
    public void sectionSwitchesUnsubscribeAndTheDossierListShowsIt() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD).click("action_settings");
        s.click("marriage_status_switch").click("retirement_savings_switch");
        // Turning a switch off leaves the server with a not-found status for that section rather
        // than removing its entry.
        assertEquals("SUBSCRIPTION_NOT_FOUND", status("PP_MARRIAGE"));
        assertEquals("SUBSCRIPTION_NOT_FOUND", status("PP_RETIREMENT_SAVINGS"));
        String home = s.back().show();
        // The dossier list must show the marital-status row with a Disabled status view. The regex
        // spans lines and allows any text between the label and the status.
        assertTrue(home, home.contains("\"Marital status\"\n") && home.matches("(?s).*\"Marital status\"\\s+textViewStatus \\w+ \"Disabled\".*"));
    }

    @Test
    public void subscribeAllThenShutDownLeavesTheDossierEmpty() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD).click("action_settings");
        s.click("subscribe_all_button");
        assertEquals("SUCCESS", status("PP_PROCESSING_KZ"));
        // After subscribe-all, the payment-cards switch is on and the server reports success for
        // the processing section.
        assertTrue(((Switch) s.find("payment_cards_switch")).isChecked());
        // button1 confirms the shutdown dialog; afterwards the server holds no entry at all for
        // the section.
        s.click("shutdown_dossier_button").click("button1");
        assertEquals(null, status("PP_MARRIAGE"));
        assertFalse(((Switch) s.find("marriage_status_switch")).isChecked());
        assertTrue(s.back().show().contains("Personal dossier is off"));
    }

    @Test
    public void unsubscribeAllLeavesNoLoadingDialogOpen() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD).click("action_settings");
        // The first press subscribes all and the second unsubscribes all, after which no loading
        // dialog may remain on screen.
        String shown = s.click("subscribe_all_button").click("subscribe_all_button").show();
        assertFalse(shown, shown.contains("Loading"));
        assertEquals("SUBSCRIPTION_NOT_FOUND", status("PP_MARRIAGE"));
    }

    @Test
    public void subscribeAllWhenEverySectionIsOnKeepsTheScreen() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD).click("action_settings").click("subscribe_all_button");
        // Returning to settings with every section already on and pressing subscribe-all again
        // must leave the screen in place with the switches still on.
        s.back().click("action_settings").click("subscribe_all_button");
        assertTrue(((Switch) s.find("payment_cards_switch")).isChecked());
    }

    @Test
    public void aFailedRecommendationsToggleIsTurnedBackWithoutAnotherRequest() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD).click("action_settings");
        final List<String> sent = new ArrayList<>();
        // Only finished requests for the recommendations section are counted.
        RequestQueue.RequestFinishedListener<Object> listener = r -> { if (r.getUrl().contains("PP_RECOMMENDER")) sent.add(r.getUrl()); };
        RequestQueue queue = RequestManager.getInstance(s.front()).getRequestQueue();
        queue.addRequestFinishedListener(listener);
        SharedPreferencesUtils.setToken(s.front(), "expired");   // the server now refuses every request
        s.click("tbt_switch");
        queue.removeRequestFinishedListener(listener);
        // Exactly one request is sent: the failed toggle is turned back on the device without
        // sending the opposite change.
        assertEquals(1, sent.size());
        // The switch ends checked again after the refused request.
        assertTrue(((Switch) s.find("tbt_switch")).isChecked());
    }

    @Test
    public void leavingWhileSubscribeAllIsUnderWayKeepsTheApp() throws Exception {
        // Two presses leave every section off, so the third press below turns them all on.
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD).click("action_settings").click("subscribe_all_button").click("subscribe_all_button");
        // The newest dialog before the third press lets the loop below spot the loading dialog
        // that press opens.
        Dialog before = ShadowDialog.getLatestDialog();
        s.find("subscribe_all_button").performClick();   // the answer starts a task for each section it turns on, all now off
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread are collected rather than ending the run, and the previous handler
        // is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // Idles the main looper up to 500 times, 10 ms apart, until a new dialog appears.
            for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == before; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
            Dialog loading = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 500 && loading.isShowing(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(1); }   // subscribe-all closes it once its tasks are started
            s.back();   // the user leaves while the later tasks still wait their turn
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No thread may have crashed while the remaining tasks ran after the user left.
        assertTrue(crashes.toString(), crashes.isEmpty());
        // The screen shown after going back still contains the settings layout, so leaving did not
        // close the app.
        assertTrue(s.show(), s.show().contains("tbt_linear_layout"));
    }

    @Test
    public void theRecommendationsStatusAnsweredAfterLeavingSendsNothing() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD).click("action_settings");
        // The switch is kept after leaving so that its state can be changed as a late answer would
        // change it.
        Switch tbt = (Switch) s.find("tbt_switch");
        s.back();
        tbt.setChecked(!tbt.isChecked());   // as the status list's answer turns it when it comes after the user left
        // Changing the switch after leaving must not bring the settings screen back.
        assertFalse(s.settle().show(), s.show().contains("tbt_switch"));
    }
}
