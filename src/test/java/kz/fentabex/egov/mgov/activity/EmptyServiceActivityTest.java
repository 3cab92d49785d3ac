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

@RunWith(RobolectricTestRunner.class)
public class EmptyServiceActivityTest {
    @Test
    public void serviceWithoutScreensShowsItsPassportAndClosesWithIt() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Screen.signIn(Services.IIN, "Qwerty123");
        ServiceListManager.getInstance(c).parseSubCategories(c, 1);
        ServiceListManager.getInstance(c).parseServices(c, 1, 0);
        CatalogService service = ServiceListManager.getInstance(c).getServiceById("P6.50");
        assertNull("P6.50 has no screen of its own", service.getServiceIntent(c));
        // ServicesFragment.startService's fallback for a code the app doesn't handle
        Intent intent = new Intent(c, EmptyServiceActivity.class).putExtra("service", service).putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, service.getName());
        Screen s = new Screen(EmptyServiceActivity.class, intent);
        assertEquals("1 рабочий день", ((TextView) s.find("service_info_terms_text")).getText().toString());
        s.click("imageViewCloseDialog");
        assertTrue(s.front().isFinishing());
    }
}
