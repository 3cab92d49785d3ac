/*
 * Starts BasePaymentActivity for service "P2.30" with CONTINUE_WITH_PAYMENT from a screen already
 * open. After settle, it checks that the activity's container holds the s230 RequestFragment, so
 * the payment continues on that service's own form.
 */
package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.model.approval.Action;

@RunWith(RobolectricTestRunner.class)
public class BasePaymentActivityTest {
    @Test
    public void marriageRegistrationIsContinuedOnItsForm() throws Exception {
        Screen s = Services.open("P1.27");   // any screen of the app: the inbox starts it the same way
        BasePaymentActivity.start(s.front(), "P2.30", new MultiLanguageName(), "000000000123", 5L, Action.ActionCode.CONTINUE_WITH_PAYMENT);
        s.settle();
        assertTrue(((BasePaymentActivity) s.front()).getSupportFragmentManager().findFragmentById(R.id.container) instanceof kz.fentabex.egov.mgov.fragment.s230.RequestFragment);
    }
}
