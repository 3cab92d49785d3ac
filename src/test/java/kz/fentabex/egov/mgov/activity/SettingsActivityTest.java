/*
 * Settings for a signed-in user: notification channels, subscriptions, do-not-disturb,
 * per-category channels and the paid SMS limit are changed and then read again from a freshly
 * opened screen, showing that the values come back from Server. A new language is saved only after
 * the dialog is confirmed, and an EDS user changes the phone number with an SMS code before the
 * certificate step. Each test starts with Server reset, a signed-in user and the intro flagged as
 * shown.
 */
package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        Screen.startServer();
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(app, true);
    }

    /**
     * Builds a new home each time, so values seen after reopening are read again, not kept by the
     * previous screen.
     */
    private Screen openNotifications() {
        return new Screen(HomeActivity.class, null).click("action_settings").click("Notifications");
    }

    /**
     * Reads the checked state of the CheckBoxPreference stored under the key.
     */
    private boolean checked(Screen s, String key) { return ((CheckBoxPreference) ((PreferenceActivity) s.front()).findPreference(key)).isChecked(); }

    /** The first notification type of the first category ("Tax debt"). */
    private Set<String> taxDebtChannels(Screen s) {
        // The notification categories screen; its first category holds the tax debt type as its
        // first entry.
        PreferenceScreen list = (PreferenceScreen) ((PreferenceActivity) s.front()).findPreference("notifications_list_categories_settings");
        // The values are channel ids as strings, as the assertions below show.
        return ((MultiSelectListPreference) ((PreferenceCategory) list.getPreference(0)).getPreference(0)).getValues();
    }

    @Test
    public void notificationChannelsSubscriptionsAndDoNotDisturbAreKeptByTheServer() {
        Screen s = openNotifications();
        assertFalse(checked(s, "global_sms_state_setting"));
        assertTrue(checked(s, "global_push_state_setting"));
        // Before any change, the tax debt type uses channel "2" alone.
        assertEquals(Set.of("2"), taxDebtChannels(s));
        // Turns on SMS notifications, do-not-disturb and SMS surveys in turn.
        s.click("SMS notifications").click("Do not disturb").click("SMS surveys");
        // Ticks SMS in the tax debt type's multi-select dialog and confirms with OK, adding
        // channel "1".
        s.click("Notification categories").click("Tax debt").click("SMS").click("OK");

        s = openNotifications();
        assertTrue(checked(s, "global_sms_state_setting"));
        assertTrue(checked(s, "do_not_disturb_setting"));
        assertTrue(checked(s, "sms_surveys_setting"));
        assertEquals(Set.of("1", "2"), taxDebtChannels(s));
    }

    @Test
    public void paidSmsLimitListsTheServersLimitsAndKeepsTheChosenOne() {
        Screen s = openNotifications();
        ListPreference limit = (ListPreference) ((PreferenceActivity) s.front()).findPreference("message_limit_setting");
        // The stored value starts at "1".
        assertEquals("1", limit.getValue());
        s.click("SMS limit per month").click("50");

        s = openNotifications();
        limit = (ListPreference) ((PreferenceActivity) s.front()).findPreference("message_limit_setting");
        // Choosing the entry shown as "50" stores the value "2": the value and the shown entry
        // differ.
        assertEquals("2", limit.getValue());
        assertEquals("50", String.valueOf(limit.getEntry()));
    }

    @Test
    public void aNewLanguageIsSavedOnlyAfterConfirmingAndTheAppRestarts() {
        SharedPreferencesUtils.setLanguage(app, "en");
        Screen s = new Screen(HomeActivity.class, null).click("action_settings");
        // button2 is the dialog's negative button, so the language stays English.
        s.click("Language").click("Қазақша").click("button2");
        assertEquals("en", SharedPreferencesUtils.getLanguage(app));
        // button1 is the positive button; only this confirmation saves the language.
        s.click("Language").click("Қазақша").click("button1");
        assertEquals("kk", SharedPreferencesUtils.getLanguage(app));
        assertEquals(ActivationActivity.class, s.front().getClass());   // restarted by the alarm: a registered user signs in again
    }

    @Test
    public void anEdsUserChangesThePhoneNumberThroughAnSmsCodeThenConfirmsItWithTheCertificate() {
        // Set before the screen opens so the phone change ends at the certificate step used by EDS
        // sign-in.
        SharedPreferencesUtils.setSignInProcess(app, ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS);
        Screen s = new Screen(HomeActivity.class, null).click("action_settings").click("Change phone number");
        s.type("mobile", "7019998877").type("codeword", "secret1").click("sign");
        // The number typed as 7019998877 is shown with a leading 7, as 77019998877.
        assertEquals("77019998877", String.valueOf(((TextView) s.find("textViewMyPhoneNumber")).getText()));
        // The code Server sent is looked up under the full number, with the leading 7.
        s.type("sms", Server.lastOtp("77019998877")).click("ok_sms");
        // After the SMS code, the change is confirmed with the certificate.
        assertNotNull(s.find("certificate"));
    }
}
