/*
 * Tests saved contacts on the contract payment form. Choosing a contact fills the phone field in a
 * formatted way, and a deleted contact stays gone when the picker is reopened. A new number can be
 * saved under a name and chosen later, and deleting the last contact shows a no-data message. Each
 * test starts the stub server, resets its data, signs in and marks the welcome screen as shown
 * before opening HomeActivity, so the tests do not share saved contacts.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AutofillContactFragmentTest {
    @Test
    public void aSavedContractFillsThePaymentFormANewOneIsSavedAndADeletedOneIsGoneForGood() throws Exception {
        Screen.startServer();
        // Resetting the stub data restores the two saved contacts that both tests depend on.
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
        Screen s = new Screen(HomeActivity.class, null).click("Taxes and payments").click("Payments").click("Mobile services payment by contract");
        s.click("service_info_ok_button").click("choose_contact_button").click("Office");
        // The ten digits 7272654321 are shown as "(7272) 65-43-21".
        assertEquals("(7272) 65-43-21", String.valueOf(((TextView) s.find("phone_edittext")).getText()));

        s.click("choose_contact_button");
        // Every row has its own delete_button, so the right one is found through the parent of the
        // label's view.
        View homePhoneRow = (View) s.find("Home phone").getParent();
        homePhoneRow.findViewById(kz.fentabex.egov.mgov.R.id.delete_button).performClick();
        // settle() lets the delete reach the server before the list is checked.
        s.settle();
        assertNull(s.find("Home phone"));
        // Reopening the picker loads the list again, so the deletion must be kept and not only
        // hidden.
        s.back().click("choose_contact_button");
        assertNull(s.find("Home phone"));
        assertNotNull(s.find("Office"));

        // A typed number is saved from the action bar under the name entered in the dialog.
        s.back().type("phone_edittext", "7172998877").click("action_save").type("name_edittext", "Dacha").click("OK").click("closeButton");
        // The phone field is cleared first so that the value checked afterwards can only come from
        // the chosen contact.
        s.type("phone_edittext", "").click("choose_contact_button").click("Dacha");
        assertEquals("(7172) 99-88-77", String.valueOf(((TextView) s.find("phone_edittext")).getText()));
    }

    @Test
    public void deletingTheLastSavedContractSaysThatNoneAreLeft() throws Exception {
        Screen.startServer();
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
        Screen s = new Screen(HomeActivity.class, null).click("Taxes and payments").click("Payments").click("Mobile services payment by contract");
        s.click("service_info_ok_button").click("choose_contact_button");
        // The contacts are deleted one at a time, settling after each one so that the next row is
        // looked up in the refreshed list.
        for (String name : new String[]{"Home phone", "Office"}) {
            ((View) s.find(name).getParent()).findViewById(kz.fentabex.egov.mgov.R.id.delete_button).performClick();
            s.settle();
        }
        assertNotNull(s.show(), s.find("No data found"));
    }
}
