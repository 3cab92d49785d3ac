/*
 * Checks that a catalogue service with no screen of its own is shown by EmptyServiceActivity as a
 * passport of name, authority and fee, in the stored language, and that the close button finishes
 * it. The test signs in, loads the catalogue for category 1 into ServiceListManager, then builds
 * the passport intent itself with passport(...) and reads the views with text(...). The language
 * is set before each Screen is built, so the second passport is read in English.
 */
package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class EmptyServiceActivityTest {
    @Test
    public void serviceWithoutScreensShowsItsPassportAndClosesWithIt() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Screen.signIn(Services.IIN, "Qwerty123");
        // Loads the catalogue in the same order Services.open uses, sub-categories first, so that
        // getServiceById below can find the codes.
        ServiceListManager.getInstance(c).parseSubCategories(c, 1);
        ServiceListManager.getInstance(c).parseServices(c, 1, 0);
        // Set before the screen is built; the expected strings at the next assertion are in
        // Russian because of it.
        SharedPreferencesUtils.setLanguage(c, "ru");
        // A null service intent is the case the passport fallback covers.
        assertNull("P6.50 has no screen of its own", ServiceListManager.getInstance(c).getServiceById("P6.50").getServiceIntent(c));
        Screen s = passport(c, "P6.50");
        // The three fields are joined with " | " so one assertion reports all of them when any one
        // differs.
        assertEquals("Изменение социального статуса | Министерство труда и социальной защиты населения | Бесплатно", text(s, "textViewServiceName") + " | " + text(s, "service_info_authority_text") + " | " + text(s, "service_info_cost_text"));
        s.click("imageViewCloseDialog");
        // Closing finishes the activity instead of opening another screen.
        assertTrue(s.front().isFinishing());
        // Another service in another language: its own name, authority and fee.
        SharedPreferencesUtils.setLanguage(c, "en");
        s = passport(c, "P2.03");
        assertEquals("Marriage registration | Ministry of Justice | 1060 KZT", text(s, "textViewServiceName") + " | " + text(s, "service_info_authority_text") + " | " + text(s, "service_info_cost_text"));
    }

    /** ServicesFragment.startService's fallback for a code the app doesn't handle. */
    private static Screen passport(Context c, String code) {
        // A code missing from the catalogue gives null here, and getName on the next line would
        // then throw a NullPointerException.
        CatalogService service = ServiceListManager.getInstance(c).getServiceById(code);
        // The CatalogService object travels as the "service" extra, next to the action bar title
        // taken from its name.
        return new Screen(EmptyServiceActivity.class, new Intent(c, EmptyServiceActivity.class).putExtra("service", service).putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, service.getName()));
    }

    private static String text(Screen s, String id) { return ((TextView) s.find(id)).getText().toString(); }
}
