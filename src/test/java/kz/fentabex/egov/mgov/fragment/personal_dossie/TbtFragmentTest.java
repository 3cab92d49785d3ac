package kz.fentabex.egov.mgov.fragment.personal_dossie;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kz.fentabex.egov.mgov.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class TbtFragmentTest {
    @Test
    public void recommendedServicesShowUsageAndGoAwayWhenTurnedOff() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD).click("tbt_linear_layout");
        assertTrue(s.show(), s.show().contains("service_name AppCompatTextView \"Address certificate\"\n") && s.show().contains(" 4 "));
        s.back().click("action_settings").click("tbt_switch").back().back().click("tbt_linear_layout");
        assertTrue(s.show(), s.show().contains("You are not subscribed to recommendations. Turn them on in Settings") && !s.show().contains("Address certificate"));
    }
}
