/*
 * Tests that the dossier's address, document and payment-card sections show the signed-in user's
 * records, and that a service linked from the address section opens in BaseServiceActivity. List
 * rows are read with getChildAt, which returns only rows laid out on screen, so the rows checked
 * must be visible.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.fragment.personal_dossie.Dossier;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;

/** The dossier's address, document and payment-card sections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AddressSettingsFragmentTest {
    /**
     * Reads the text of one view inside a visible row. The row index counts from the first visible
     * child, not from the adapter position.
     */
    private static String text(ListView list, int row, int id) {
        return String.valueOf(((TextView) list.getChildAt(row).findViewById(id)).getText());
    }

    @Test
    public void addressesDocumentsAndCardsShowTheUsersRecordsAndTheAddressServiceStarts() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        assertTrue(Dossier.section(s, SectionsEnum.PP_ADDRESS).contains("Kazakhstan, Bostandyk district, Almaty, Алматы, Абай даңғылы, 52, 1, 17"));
        // Opening the linked service from the address section changes the front activity.
        s.click("Relationship certificate");
        assertEquals(BaseServiceActivity.class, s.front().getClass());
        // Dismisses the service info dialog, and then two backs return to the dossier list.
        s.click("service_info_ok_button").back().back();

        Dossier.section(s, SectionsEnum.PP_DOCUMENT);
        ListView documents = (ListView) s.find("document_list_listview");
        assertEquals("Identity card 041234567", text(documents, 0, kz.fentabex.egov.mgov.R.id.document_type_name_textview));
        assertEquals("10-06-2019", text(documents, 0, kz.fentabex.egov.mgov.R.id.begin_date_textview));
        s.back();

        // The payment-cards switch in settings is turned on before the cards section is opened.
        s.click("action_settings").click("payment_cards_switch").back();
        Dossier.section(s, SectionsEnum.PP_PROCESSING_KZ);
        ListView cards = (ListView) s.find("payment_cards_listview");
        // The stub user has two cards, and the first one shows its number masked.
        assertEquals(2, cards.getCount());
        assertEquals("440043******1234", text(cards, 0, kz.fentabex.egov.mgov.R.id.masked_card_number_textview));
    }
}
