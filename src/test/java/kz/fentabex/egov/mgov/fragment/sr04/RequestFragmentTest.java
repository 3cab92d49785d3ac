/*
 * Covers two cases of service SR.04. A receipt check looked up by IIN and check number must show
 * its served payment details, and the QR button must bring QRCodeReaderActivity to the front.
 */
package kz.fentabex.egov.mgov.fragment.sr04;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.QRCodeReaderActivity;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    @Test
    public void receiptCheckShowsThePayment() throws Exception {
        Screen s = ServiceOpener.open("SR.04");
        s.type("iin_edittext", "850314300122").type("check_edittext", "2019031500017").click("iin_search_button");
        // Both served values must appear in the dump; either one alone fails the test.
        assertTrue(s.show(), s.show().contains("1262.50") && s.show().contains("A7F301"));
    }

    @Test
    public void theQrButtonOpensTheReader() throws Exception {
        Screen s = ServiceOpener.open("SR.04");
        assertTrue(s.show(), s.click("qrcode_reader_button").front() instanceof QRCodeReaderActivity);
    }
}
