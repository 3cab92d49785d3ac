/*
 * Tests the P6.61 pension-reserve form. Choosing Pensioner and sending shows the status text. A
 * second test listens on the app's Volley queue and checks that choosing Other sends
 * personCategory "3".
 */
package kz.fentabex.egov.mgov.fragment.p661;

import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;
import kz.fentabex.egov.mgov.logic.RequestManager;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void pensionReserveStatusOnTodaysDate() throws Exception {
        Screen s = ServiceOpener.open("P6.61");
        // closeButton dismisses the date dialog with its preset date.
        s.click("category_picker").click("Pensioner").click("date_picker").click("closeButton").click("send_button");
        assertTrue(s.show(), s.show().contains("01.09.2018 бастап"));
    }

    @Test
    public void theChosenCategoryIsSent() throws Exception {
        Screen s = ServiceOpener.open("P6.61");
        final List<String> sent = new ArrayList<>();
        // Each finished request's body is stored as UTF-8 text. Volley's getBody declares a
        // checked exception, so it is rethrown unchecked.
        RequestQueue.RequestFinishedListener<Object> listener = r -> {
            try { sent.add(new String(r.getBody(), "UTF-8")); } catch (Exception e) { throw new RuntimeException(e); }
        };
        RequestQueue queue = RequestManager.getInstance(s.front()).getRequestQueue();
        queue.addRequestFinishedListener(listener);
        s.click("category_picker").click("Other").click("date_picker").click("closeButton").click("send_button");
        // The listener is removed so it does not collect requests from later tests on the shared
        // queue.
        queue.removeRequestFinishedListener(listener);
        // All bodies are joined by toString, so the category may be in any recorded request.
        assertTrue(sent.toString(), sent.toString().contains("\"personCategory\":\"3\""));
    }
}
