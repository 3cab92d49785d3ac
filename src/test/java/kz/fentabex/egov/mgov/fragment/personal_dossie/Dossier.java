package kz.fentabex.egov.mgov.fragment.personal_dossie;

import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.PersonalDossieActivity;
import kz.fentabex.egov.mgov.model.personal_dossie.PairSectionCode;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import stubserver.Server;

/** Test helper: signs in and opens the dossier as HomeActivity does; opens a section from its list. */
public class Dossier {
    public static final String IIN = "850314300122", PASSWORD = "Qwerty123";

    public static Screen open(String iin, String password) throws Exception {
        Screen.startServer();
        Server.reset();
        Screen.signIn(iin, password);
        return new Screen(PersonalDossieActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonalDossieActivity.class));
    }

    /** Taps the section's row in the dossier list (rows below the screen's end included) and returns the screen text. */
    public static String section(Screen s, SectionsEnum code) {
        ListView list = (ListView) s.find("listViewSections");
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof PairSectionCode && ((PairSectionCode) item).getSectionCode() == code) {
                list.performItemClick(null, i, 0);
                return s.settle().show();
            }
        }
        throw new AssertionError("no section " + code + "\n" + s.show());
    }

    public static String section(SectionsEnum code) throws Exception {
        return section(open(IIN, PASSWORD), code);
    }
}
