package kz.fentabex.egov.mgov.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/** Signs in and opens a service as ServicesFragment.startService does once the catalogue section is open (its info already seen once). */
public class Catalogue {
    public static Screen open(String code) throws Exception {
        SharedPreferencesUtils.setServiceInfoShowned(RuntimeEnvironment.getApplication(), code + "_info_showned", true);
        return Services.open(code);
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
