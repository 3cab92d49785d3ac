package kz.fentabex.egov.mgov.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

/** Signs in and opens a service as ServicesFragment.startService does once the catalogue section is open (its info already seen once). */
public class Catalogue {
    public static Screen open(String code) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setServiceInfoShowned(c, code + "_info_showned", true);
        ServiceListManager.getInstance(c).parseSubCategories(c, 1);
        ServiceListManager.getInstance(c).parseServices(c, 1, 0);
        CatalogService service = ServiceListManager.getInstance(c).getServiceById(code);
        Intent intent = service.getServiceIntent(c);
        intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, service.getName());
        return new Screen(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent);
    }

    /** Whether the inner button of a ButtonWithLoader (which takes setEnabled) is enabled. */
    public static boolean enabled(Screen s, String id) {
        return s.find(id).findViewById(R.id.button).isEnabled();
    }

    /** A view of the front activity by its id name (where a label elsewhere has the same text). */
    public static View view(Screen s, String id) {
        return s.front().findViewById(s.front().getResources().getIdentifier(id, "id", s.front().getPackageName()));
    }

    /** The service fragment shown in the activity's container. */
    @SuppressWarnings("unchecked")
    public static <T> T fragment(Screen s) {
        return (T) ((FragmentActivity) s.front()).getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
