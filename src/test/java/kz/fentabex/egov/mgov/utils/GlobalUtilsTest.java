/*
 * Tests helpers in GlobalUtils, Validator and ServerInfoUtils: phone and IIN input masks, IIN and
 * email rules, date formatting, and the dialogs for HTTP statuses, timeouts, lost connections and
 * server error codes. The private helpers read each shown dialog's title and message and dismiss
 * it, so every check sees a fresh dialog.
 */
package kz.fentabex.egov.mgov.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.fragment.Catalogue;
import kz.fentabex.egov.mgov.fragment.personal_dossie.Dossier;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.model.ResponseInfo;

@RunWith(RobolectricTestRunner.class)
public class GlobalUtilsTest {
    /** The new phone number screen, opened as the dossier's "change phone number" button opens it. */
    @Test
    public void phoneIsMaskedWhetherPastedTypedOrErased() throws Exception {
        Screen.signIn("850314300122", "Qwerty123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class).putExtra(ExtrasUtils.EXTRA_STEP, ActivationActivity.SetNewPhoneNumberFragment);
        Screen s = new Screen(ActivationActivity.class, intent).type("mobile", "7011234567");
        EditText mobile = (EditText) s.find("mobile");
        assertEquals("(701) 123-45-67", mobile.getText().toString());
        mobile.setText("");
        // Appending one character at a time runs the mask on every keystroke, unlike the single
        // type call above.
        for (char c : "70112345".toCharArray()) mobile.getText().append(c);
        assertEquals("(701) 123-45", mobile.getText().toString());
        mobile.getText().delete(mobile.length() - 1, mobile.length());
        assertEquals("(701) 123-4", mobile.getText().toString());
        // Removing the digit after a dash takes the dash too, so no trailing separator is left.
        mobile.getText().delete(mobile.length() - 1, mobile.length());
        assertEquals("(701) 123", mobile.getText().toString());
        // Only six digits remain, so sending must show the invalid-length message.
        s.click("sign");
        assertTrue(s.show(), s.show().contains(s.front().getString(R.string.invalid_phone_number_lenght)));
    }

    /** The add-child dialog of the dossier's children section: the IIN is spaced, and only a full one can be sent. */
    @Test
    public void iinIsMaskedAndOnlyAFullOneIsAccepted() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        Dossier.section(s, SectionsEnum.PP_PRESCHOOL_QUEUE);
        // Eleven digits are one short of a full IIN, so the accept button stays off.
        s.click("add_child_button").type("iin_textview", "18060450011");
        assertFalse(Catalogue.enabled(s, "accept_iin_button"));
        EditText iin = (EditText) s.find("iin_textview");
        iin.getText().append('1');
        assertEquals("1806 0450 0111", iin.getText().toString());
        assertTrue(Catalogue.enabled(s, "accept_iin_button"));
    }

    @Test
    public void iinRules() {
        // The two test IINs differ in the seventh digit: 3 for the one taken as male, 6 for the
        // other.
        assertTrue(GlobalUtils.isMaleByIin("850314300122"));
        assertFalse(GlobalUtils.isMaleByIin("150305600123"));
        assertTrue(Validator.isValidIin("850314300122"));
        assertFalse(Validator.isValidIin("85031430012"));
        assertTrue(Validator.isvalidEmail("arman@mail.kz"));
        assertFalse(Validator.isvalidEmail("arman@mail"));
    }

    @Test
    public void datesAreShownInAlmatyTime() {
        // This instant is 19:00 UTC on the day before the expected date and 01:00 of that date at
        // UTC+6. The asserted day therefore holds only when formatting uses a zone at least five
        // hours ahead of UTC.
        assertEquals("15-03-2019", GlobalUtils.GetDateAsString(1552590000000L));
    }

    @Test
    public void httpErrorsAndServerMessagesGiveTheirDialogs() {
        Activity a = Robolectric.setupActivity(Activity.class);
        // 401 is also checked by title, proving it gets the Attention dialog; the other statuses
        // are checked by message only.
        assertEquals("Attention|" + a.getString(R.string.session_expired), shown(a, 401));
        assertEquals(a.getString(R.string.could_not_make_request), message(shown(a, 400)));
        assertEquals(a.getString(R.string.gov_db_unavailable_402), message(shown(a, 402)));
        assertEquals(a.getString(R.string.token_expired_403), message(shown(a, 403)));
        assertEquals(a.getString(R.string.data_not_found_404), message(shown(a, 404)));
        assertEquals(a.getString(R.string.server_fault), message(shown(a, 500)));
        // Timeouts and lost connections carry no HTTP response, so they get their own messages.
        GlobalUtils.handleHttpError(a, new TimeoutError());
        assertEquals(a.getString(R.string.connection_timeout), message(latest()));
        GlobalUtils.handleHttpError(a, new NoConnectionError());
        assertEquals(a.getString(R.string.network_not_available), message(latest()));
        ResponseInfo info = new ResponseInfo();
        // A code with no message falls back to the generic server fault text. Once a message is
        // set, that text is shown as is.
        info.code = 102;
        ServerInfoUtils.displayErrorMessages(a, info);
        assertEquals(a.getString(R.string.server_fault), message(latest()));
        info.message = "Сервис временно недоступен";
        ServerInfoUtils.displayErrorMessages(a, info);
        assertEquals("Сервис временно недоступен", message(latest()));
    }

    /**
     * Wraps a bare status in a Volley error with an empty body and no headers, then returns the
     * resulting dialog as title|message.
     */
    private static String shown(Activity a, int status) {
        GlobalUtils.handleHttpError(a, new VolleyError(new NetworkResponse(status, new byte[0], false, 0, null)));
        return latest();
    }

    /**
     * Fails unless the latest dialog is showing, then dismisses it and joins its title and message
     * with a bar.
     */
    private static String latest() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.dismiss();
        return ((TextView) d.findViewById(R.id.tvDialogTitle)).getText() + "|" + ((TextView) d.findViewById(R.id.tvDialogMessage)).getText();
    }

    /**
     * Keeps everything after the first bar, so a message that itself contains a bar stays whole.
     */
    private static String message(String dialog) {
        return dialog.substring(dialog.indexOf('|') + 1);
    }
}
