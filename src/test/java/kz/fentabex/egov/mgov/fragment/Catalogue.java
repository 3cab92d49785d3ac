package kz.fentabex.egov.mgov.fragment;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

/** Signs in and opens a service as ServicesFragment.startService does once the catalogue section is open. */
public class Catalogue {
    public static Screen open(String code) throws Exception {
        Screen.signIn("850314300122", "Qwerty123");
        Context c = RuntimeEnvironment.getApplication();
        ServiceListManager.getInstance(c).parseSubCategories(c, 1);
        ServiceListManager.getInstance(c).parseServices(c, 1, 0);
        CatalogService service = ServiceListManager.getInstance(c).getServiceById(code);
        Intent intent = service.getServiceIntent(c);
        intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, service.getName());
        return new Screen(intent.getComponent() == null ? null : classOf(intent), intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
