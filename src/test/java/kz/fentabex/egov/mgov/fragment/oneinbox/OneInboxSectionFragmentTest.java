/*
 * Tests of the one-inbox screens for a signed-in user. Before each test the Server is reset, the
 * user signs in and the welcome screen is marked as shown. inbox opens the inbox from Home through
 * action_one_inbox. The tests check that the unread counter drops as a request is opened, approval
 * through mSign, the dates on a notification page and a request-status page, and the source-system
 * filter and search on the request history. A last test starts the activity from a push-message
 * intent and checks that it opens the payment detail and marks it read.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.activity.OneInboxActivityV2;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class OneInboxSectionFragmentTest {
    @Before
    public void signIn() throws Exception {
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
    }

    private Screen inbox() {
        return new Screen(HomeActivity.class, null).click("action_one_inbox");
    }

    private static Object container(Screen s) {
        // The fragment currently in R.id.container is returned as Object, so callers can check its
        // type with instanceof.
        return ((OneInboxActivityV2) s.front()).getSupportFragmentManager().findFragmentById(kz.fentabex.egov.mgov.R.id.container);
    }

    @Test
    public void openingARequestMarksItReadAndAgreeingThroughMSignApprovesIt() {
        Screen s = inbox();
        assertEquals("3", ((android.widget.TextView) s.find("unread_count_text_view")).getText().toString());
        // Opening one request and pressing back twice returns to the section list, where the
        // counter is read again.
        s.click("request_history_row").click("Address certificate").back().back();
        // The unread count goes from "3" to "2", so opening the request marked it read.
        assertEquals("2", ((android.widget.TextView) s.find("unread_count_text_view")).getText().toString());
        s.click("request_history_row").click("Address certificate");
        // Being read does not change the request's status, which still awaits approval.
        assertTrue(s.show().contains("Awaiting approval"));
        // Agree leads through mSign and the phone number to the certificate entry. That entry is
        // tapped by its full displayed label.
        s.click("Agree").click("mSign").click("77011234567").click("ТУЛЕГЕНОВ АРМАН СЕРИКОВИЧ KZ, null, null, 01-01-2030, mSign");
        assertEquals(BaseServiceActivity.class, s.front().getClass());
        assertTrue(s.show(), s.show().contains("Approved"));
    }

    @Test
    public void aNotificationsPageAndARequestsStatusPageShowTheirDays() {
        Screen s = inbox().click("notifications_row").click("Tax");
        // Both the event date and the sent date must appear in dd-MM-yyyy form.
        assertTrue(s.show(), s.show().contains("Event: 16-11-2023Sent: 17-11-2023"));
        // Two back presses leave the notification for the section list, and the request history is
        // then searched for the birth certificate.
        s.back().back().click("request_history_row").click("action_search").type("search_src_text", "birth").click("Birth certificate").click("Done");
        assertTrue(s.show(), s.show().contains("Processed: Yes") && s.show().contains("Date: 22-07-2023"));
    }

    @Test
    public void searchAndSourceSystemFilterNarrowTheList() {
        Screen s = inbox().click("request_history_row");
        s.click("filter").click("Registry office");
        assertFalse(s.show().contains("Address certificate"));
        assertTrue(s.show().contains("Birth certificate"));
        // The filter is removed before searching, so the search result is not narrowed by the
        // source system too.
        s.click("filter").click("Remove filter");
        s.click("action_search").type("search_src_text", "address");
        assertTrue(s.show().contains("Address certificate"));
        assertFalse(s.show().contains("Birth certificate"));
    }

    @Test
    public void aPushMessageOpensItsPaymentAndMarksItRead() {
        // The intent carries the push message's id and type extras the way a notification would.
        // No Home screen or inbox list is opened first.
        Screen s = new Screen(OneInboxActivityV2.class, new Intent(RuntimeEnvironment.getApplication(), OneInboxActivityV2.class)
                .putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, 801).putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, "PAYMENT_HISTORY"));
        assertTrue(container(s) instanceof OneInboxItemDetails);
        assertTrue(s.show(), s.show().contains("Fine payment") && s.show().contains("Receipt"));
        s.back().back();
        // After leaving the opened payment, the payment unread count must read "0".
        assertEquals("0", ((android.widget.TextView) s.find("payment_unread_count_text_view")).getText().toString());
    }
}
