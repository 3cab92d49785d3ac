/*
 * Fills the P1.10 tax statement with fillTaxStatement, then sends it by each signing route. The
 * SMS route first tries a wrong code, then signs with the code Server sent, refreshes the request
 * to its approved status, opens the PDF and rates the service. The mobile signature route picks a
 * phone and its certificate. With NO_VERIFICATION put into Server's data, the next button leads
 * straight to the certificate fragment.
 */
package kz.fentabex.egov.mgov.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.fragment.DefaultCertificateFragment;
import kz.fentabex.egov.mgov.fragment.PDFReaderFragment;
import stubserver.Server;

/** The signing routes of ButtonSignService on the P1.10 form, and what follows the sent request. */
@RunWith(RobolectricTestRunner.class)
public class ButtonSignServiceTest {
    private static Screen fillTaxStatement() throws Exception {
        Screen s = Services.open("P1.10");
        s.click("tax_authorities_picker").click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ");
        // Picks the third label, index 2, of the period type array.
        s.click("period_type_picker").click(s.front().getResources().getStringArray(R.array.service_p1_10_period_type_label_set)[2]);
        return s.click("kbk_picker").click("Жер салығы");
    }

    private static String status(Screen s) { return ((TextView) s.find("request_status_textview")).getText().toString(); }

    @Test
    public void smsCodeSignsTheRequestWhichIsDecidedOnRefreshAndRatedOnce() throws Exception {
        Screen s = fillTaxStatement().click("next_button").click(Services.str(R.string.signing_option_OTP));
        // A code Server did not send, so the request fails with the app's message.
        s.type("etPassword", "000000").click("closeButton");
        assertNotNull("a wrong code gets the app's message", s.find(Services.str(R.string.could_not_make_request)));
        // Back to the form and through next again, this time with the right code.
        s = Services.signWithSms(s.back().click("next_button"));
        assertEquals(Services.str(R.string.in_processing), status(s));
        // Refreshing moves the status from in processing to approved.
        s.click("action_refresh");
        assertEquals(Services.str(R.string.approved), status(s));
        s.click("download_button");
        // The downloaded document is shown by a PDFReaderFragment in the container.
        assertTrue(((android.support.v4.app.FragmentActivity) s.front()).getSupportFragmentManager().findFragmentById(R.id.container) instanceof PDFReaderFragment);
        // Back from the PDF, the rating is given as positive.
        s.back().click("assessment_button").click("btPositive");
        assertNotNull(s.find(Services.str(R.string.voted_with_success)));
    }

    @Test
    public void mobileSignatureUsesTheChosenPhonesCertificate() throws Exception {
        Screen s = fillTaxStatement().click("next_button").click(Services.str(R.string.signing_option_MSIGN));
        s.click("77011234567").click("ТУЛЕГЕНОВ АРМАН СЕРИКОВИЧ ТУЛЕГЕНОВ KZ, Алматы, Алматы");
        assertEquals(Services.str(R.string.in_processing), status(s));
    }

    @Test
    public void noVerificationGoesStraightToTheCertificate() throws Exception {
        Screen s = fillTaxStatement();
        // Server's data is edited after the form is filled and before next_button, so only P1.10's
        // verification types change for this test.
        Server.data("services").getAsJsonObject().getAsJsonObject("verificationTypes").add("P1.10", JsonParser.parseString("[\"NO_VERIFICATION\"]"));
        s.click("next_button");
        assertTrue(((android.support.v4.app.FragmentActivity) s.front()).getSupportFragmentManager().findFragmentById(R.id.container) instanceof DefaultCertificateFragment);
    }
}
