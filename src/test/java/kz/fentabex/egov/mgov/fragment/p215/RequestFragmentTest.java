/*
 * Fills the P2.15 birth-registration form for both spouses and opens step two. It picks the first
 * child option, names the newborn and signs by SMS code, then expects the in-processing status.
 */
package kz.fentabex.egov.mgov.fragment.p215;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.fragment.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void marriedFathersNewbornIsRegisteredBySmsCode() throws Exception {
        Screen s = Services.open("P2.15");
        s.type("phone_edittext", "77011234567").click("region_button").click("г. Алматы").click("rags_button").click("Отдел ЗАГС Бостандыкского района г. Алматы");
        // The father's education and income pickers have no suffix. The spouse's matching pickers
        // on the next line end in "1".
        s.click("education_button").click("Higher").click("income_picker").click("Salary");
        s.type("spouse_iin_edittext", "870512400321").click("education_button1").click("Vocational").click("income_picker1").click("Pension or benefit");
        // The first child option is clicked on the view itself rather than through Screen.click.
        s.click("goto_step2");
        ((ViewGroup) s.find("radioGroupChilds")).getChildAt(0).performClick();
        // settle() comes after that direct click, so the child fields are ready before they are
        // typed into.
        s.settle().type("child_surname_edittext", "ТУЛЕГЕНОВ").type("child_name_edittext", "АЛИХАН");
        assertTrue(Catalogue.enabled(s, "sign_button"));   // the newborn is young enough
        Services.signWithSms(s.click("sign_button"));
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }
}
