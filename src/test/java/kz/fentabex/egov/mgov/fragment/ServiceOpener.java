package kz.fentabex.egov.mgov.fragment;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

/**
 * Starts from a fresh data set, signs in, loads the catalogue section of a service and opens it with the
 * intent that ServicesFragment.startService builds for its code, as a user who has already read the
 * service's info dialog (that dialog belongs to the common flow).
 */
public class ServiceOpener {
    public static Screen open(String code) throws Exception {
        return open(code, "850314300122", "Qwerty123");
    }

    public static Screen open(String code, String iin, String password) throws Exception {
        Screen.startServer();
        Server.reset();
        Screen.signIn(iin, password);
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setServiceInfoShowned(c, code + "_info_showned", true);
        Intent intent = ServiceListManager.getServiceIntentInternal(c, code);
        ServiceListManager m = ServiceListManager.getInstance(c);
        for (int i = 0; i < m.getServiceGroups().size() && m.getServiceById(code) == null; i++) {   // the catalogue has loaded its section
            m.parseSubCategories(c, i);
            for (int j = 0; j < m.getServiceGroups().get(i).getSections().size() && m.getServiceById(code) == null; j++) m.parseServices(c, i, j);
        }
        CatalogService service = m.getServiceById(code);
        if (service != null) intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, service.getName());
        return new Screen(intent.getComponent() == null ? null : classOf(intent), intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> classOf(Intent i) throws ClassNotFoundException {
        return (Class<? extends android.app.Activity>) Class.forName(i.getComponent().getClassName());
    }

    /** Whether a ButtonWithLoader (or ButtonSignService) can be pressed: its inner button holds the state. */
    public static boolean enabled(Screen s, String id) {
        return s.find(id).findViewById(kz.fentabex.egov.mgov.R.id.button).isEnabled();
    }
}
