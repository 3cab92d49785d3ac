/*
 * Robolectric tests of service P1.27, tax arrears by payer IIN. One test checks the total debt
 * from the stub data and pays it through Services.pay. The other removes the payer from the stub
 * data and taps next. It recreates the activity before the refusal is handled and expects the
 * input form to remain.
 */
package kz.fentabex.egov.mgov.fragment.s127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void taxArrearIsShownAndPaid() throws Exception {
        Screen s = Services.open("P1.27");
        s.type("iin_payer", Services.IIN).click("next_button");
        assertEquals("1512.5", ((TextView) s.find("total_debts")).getText().toString());
        // The payment button opens a list of ways to pay; pay_taxes1_text_view is the one followed
        // here.
        s.click("payment_button").click("pay_taxes1_text_view");
        Services.pay(s);
        assertEquals(Services.str(R.string.status_paid), Services.status(s));
    }

    @Test
    public void aRefusalAnsweredAfterThePhoneTurnedLeavesTheTurnedForm() throws Exception {
        Screen s = Services.open("P1.27");
        Server.data("services").getAsJsonObject().getAsJsonObject("taxArrears").remove(Services.IIN);   // no such taxpayer: ERR.001
        // The inner button of next_button is clicked directly, not through s.click, so the
        // recreate below comes before the refusal's answer is handled.
        s.type("iin_payer", Services.IIN).find("next_button/button").performClick();
        List<ActivityController<?>> stack = ReflectionHelpers.getField(s, "stack");
        // Recreating the top controller from the Screen's private stack stands in for the phone
        // turning.
        stack.get(stack.size() - 1).recreate();
        assertNotNull(s.settle().show(), s.find("iin_payer"));
    }
}
