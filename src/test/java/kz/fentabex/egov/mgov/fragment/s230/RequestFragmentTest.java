package kz.fentabex.egov.mgov.fragment.s230;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.BasePaymentActivity;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.model.approval.Action;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void continuedApplicationIsSignedBySigningServiceAndSent() throws Exception {
        Screen s = Services.open("P1.27");   // any screen: the inbox action starts the continuation the same way
        MultiLanguageName title = new MultiLanguageName();
        title.setMultiLangNameArray(new String[]{"Некені тіркеу", "Регистрация брака", "Marriage registration"});
        BasePaymentActivity.start(s.front(), "P2.30", title, "000000230017", 5L, Action.ActionCode.CONTINUE_WITH_PAYMENT);
        s.settle().click("festive_checkbox").click("next_button");
        for (int i = 0; i < 40 && s.find("request_status_textview") == null; i++) s.settle();   // the signing service makes the user's key first
        assertEquals(Services.str(R.string.in_processing), Services.status(s));
    }
}
