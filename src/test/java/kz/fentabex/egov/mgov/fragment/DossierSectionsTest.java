/*
 * Tests of the personal dossier, where each section is opened from the dossier list and its screen
 * dump is checked for the stub user's records. The one-argument section(...) form is used for
 * checks that only read. Tests that click further, change stub data before a section loads or open
 * a section twice first open the dossier with Dossier.open and then pass that Screen. Delays are
 * driven by advancing the main looper, and the last test signs in as a second user with no
 * marriage records.
 */
package kz.fentabex.egov.mgov.fragment;

import static kz.fentabex.egov.mgov.fragment.personal_dossie.Dossier.section;
import static kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.NearbyActivity;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.fragment.personal_dossie.Dossier;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import stubserver.Server;

/** Each dossier section opened from the dossier list shows the user's records from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DossierSectionsTest {
    /**
     * show() prints each view's text in double quotes, so a text matches only as a view's whole
     * text. For example, "36" does not match a view reading 360. Each missing text fails the test
     * with the full dump as its message.
     */
    private static void has(String screen, String... texts) {
        for (String t : texts) assertTrue(t + " in\n" + screen, screen.contains("\"" + t + "\""));
    }

    @Test public void cars() throws Exception { has(section(PP_TRANSPORT), "123ABC02", "AA00112233", "01-01-2025"); }

    @Test public void refreshSynchronisesTheSectionAndShowsTheNewDate() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        section(s, PP_MARRIAGE);
        // Advances the main looper by six seconds of virtual time so that delayed work runs before
        // the sync date is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        has(s.show(), "15-11-2023");
        // Refresh synchronises the section again, so the date shown must become today's in
        // dd-MM-yyyy.
        s.click("action_refresh");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        has(s.show(), new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
    }

    @Test public void realty() throws Exception { has(section(PP_REALTY), "050059", "20-311-005-117"); }

    @Test public void realtyShowOnMapMarksItsStreetOrSaysItIsNotFound() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        section(s, PP_REALTY);
        s.click("show_map_button");
        assertEquals(NearbyActivity.class, s.front().getClass());
        // The marker must carry the exact stub coordinates, and the tolerance of 1e-9 makes the
        // comparison effectively exact.
        assertArrayEquals(new double[]{43.2401, 76.9180}, s.front().getIntent().getDoubleArrayExtra(ExtrasUtils.EXTRA_MARKER_LAT_LNG), 1e-9);   // Abay avenue's point in stubs/data/places.json
        has(s.show(), "Абай 52");
        // The dossier is opened again, and the first realty's Kazakh street text is changed on the
        // stub server before the section loads, so the map finds no place for it.
        s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        Server.data("dossier").getAsJsonObject().getAsJsonObject(Dossier.IIN).getAsJsonObject("records").getAsJsonObject("realties")
                .getAsJsonArray("realtyList").get(0).getAsJsonObject().getAsJsonObject("streetName").addProperty("kkText", "Бейбітшілік");
        section(s, PP_REALTY);
        has(s.click("show_map_button").show(), "Address not found");
    }

    @Test public void maritalStatus() throws Exception {
        String t = section(PP_MARRIAGE);
        has(t, "АЙГЕРИМ", "870512450031", "Wife's first name", "12-04-2011");
        // Each surname is tied to its own view id, so swapping the two fields fails the test even
        // though both texts would appear.
        assertTrue(t, t.contains("partner_last_name_textview AppCompatTextView \"НУРЛАНОВА\"") && t.contains("partner_last_name_after_textview AppCompatTextView \"ТУЛЕГЕНОВА\""));
    }

    @Test public void children() throws Exception { has(section(PP_PRESCHOOL_QUEUE), "АЛИХАН ТУЛЕГЕНОВ АРМАНОВИЧ", "180604500111", "Kazakhstan, Bostandyk district, Almaty"); }

    /** A child is added from the registry office's records (an unknown IIN is refused); a region's kindergarten queue of the child is added. */
    @Test public void childAndItsKindergartenQueueAreAdded() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        section(s, PP_PRESCHOOL_QUEUE);
        // This IIN is refused, and the refusal is read from the EditText's error rather than from
        // a dialog.
        s.click("add_child_button").type("iin_textview", "990101300123").click("accept_iin_button");
        assertEquals(Services.str(R.string.error_message_children_information_invalid_iin), String.valueOf(((android.widget.EditText) s.find("iin_textview")).getError()));
        // A second IIN is accepted, and the child's name, IIN and address then appear.
        has(s.type("iin_textview", "220304600123").click("accept_iin_button").show(), "АМИНА ТУЛЕГЕНОВА АРМАНОВНА", "220304600123", "Kazakhstan, Yesil district, Astana");
        // The kindergarten queue is added by choosing a region and accepting it.
        s.click("kindergarden_queue_viewer_button").click("add_kindergarden_queue_button").click("region_picker").click("г. Астана").click("accept_region_button");
        has(s.show(), "Kindergarten No. 41", "36", "Kindergarten No. 12");
    }

    @Test public void deletingTheOnlyChildSaysNoChildrenWereFound() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        section(s, PP_PRESCHOOL_QUEUE);
        // The stub user has one child, so deleting it removes the name and leaves the not-found
        // text.
        String t = s.click("close_button").show();
        assertTrue(t, !t.contains("АЛИХАН"));
        has(t, Services.str(R.string.not_found_children_information));
    }

    @Test public void kindergartenQueueFromAChild() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        section(s, PP_PRESCHOOL_QUEUE);
        has(s.click("kindergarden_queue_viewer_button").show(), "Kindergarten queue", "Kindergarten No. 12", "87");
    }

    @Test public void driverLicence() throws Exception { has(section(PP_DRIVER_LICENSE), "AB123456", "01-01-2030"); }

    @Test public void transportPenalties() throws Exception { has(section(PP_TRANSPORT_PENALTY), "Speeding over 20 km/h", "17250.0", "1911000123"); }

    /**
     * violationDate is set to 0 on the stub before the section loads. The date row is then hidden
     * while the place label and value stay.
     */
    @Test public void aPenaltyWithoutADateHidesTheDateEntryAndKeepsThePlaceLabel() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        Server.data("dossier").getAsJsonObject().getAsJsonObject(Dossier.IIN).getAsJsonObject("records").getAsJsonObject("penalties")
                .getAsJsonArray("penaltyList").get(0).getAsJsonObject().addProperty("violationDate", 0);
        String t = section(s, PP_TRANSPORT_PENALTY);
        has(t, "Place", "Almaty, Al-Farabi ave.");
        assertTrue(t, !t.contains("Date of the offence"));
    }

    @Test public void administrativePenalties() throws Exception { has(section(PP_ADMINISTRATIVE_PENALTY), "Administrative penalties", "AP-2023-77", "3450.0"); }

    @Test public void socialStatus() throws Exception { has(section(PP_SOCIAL_STATUS), "01-01-2015", "01-01-2030"); }

    @Test public void retirementSavingsWithChart() throws Exception {
        String t = section(PP_RETIREMENT_SAVINGS);
        has(t, "2450000", "120000");
        assertTrue(t, t.contains("chart BarChart"));
    }

    @Test public void healthInsurance() throws Exception { has(section(PP_HEALTH_INSURANCE), "Insured", "TOO ALMATY SOFT", "4250"); }

    @Test public void clinicAttachment() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        // Another section is opened and left first, so the clinic section is reached from the
        // dossier list on its second use.
        section(s, PP_TRANSPORT);
        s.back();
        has(section(s, PP_CLINIC_ATTACHMENT), "City polyclinic No. 5", "ИВАНОВА ЕЛЕНА ПЕТРОВНА", "01-01-2019");
    }

    @Test public void housingQueue() throws Exception { has(section(PP_ACCOMMODATION_QUEUE), "General queue", "1532", "Almaty"); }

    /** A region's housing queue is added from its register: one where the user is in no queue is refused. */
    @Test public void housingQueueIsAdded() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        section(s, PP_ACCOMMODATION_QUEUE);
        // Adding Astana brings its queue in next to the general queue that already exists.
        s.click("add_region_button").click("region_picker").click("г. Астана").click("accept_region_button");
        has(s.show(), "Young family", "418", "Astana", "General queue");
        // In this region the stub user is in no queue, so the not-found message is shown.
        s.click("add_region_button").click("region_picker").click("Карагандинская область").click("accept_region_button");
        has(s.show(), Services.str(R.string.error_message_information_not_found));
    }

    @Test public void housingQueueEntryIsDeleted() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        section(s, PP_ACCOMMODATION_QUEUE);
        // The entry is deleted and the deletion confirmed. It disappears from the screen and,
        // after going back, from a freshly opened section too.
        String t = s.click("close_button").click("delete_region_confirmation_button").show();
        assertTrue(t, !t.contains("General queue"));
        s.back();
        assertTrue(!section(s, PP_ACCOMMODATION_QUEUE).contains("General queue"));
    }

    @Test public void debtorRegister() throws Exception { has(section(PP_DEBTOR_REGISTER), "1975-0011-22", "125000.5", "Bostandyk district court"); }

    @Test public void individualEntrepreneur() throws Exception { has(section(PP_INDIVIDUAL_ENTREPRENEUR), "IE TULEGENOV", "62010", "Programming"); }

    @Test public void legalParticipant() throws Exception { has(section(PP_LEGAL_PARTICIPANT), "120340012345", "11-1910-02"); }

    @Test public void licences() throws Exception { has(section(PP_LICENSE), "KZ77LCA00001234", "01-01-2016"); }

    @Test public void governmentEmployee() throws Exception { has(section(PP_GOVERNMENT_EMPLOYEE), "Almaty akimat", "Chief specialist, Digitalisation department"); }

    /** mSign: the certificate's blocked PIN is unblocked once, and its new alias is kept. */
    @Test public void mSign() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        has(section(s, PP_MSIGN), "77011234567", "Arman phone");
        // The first unblock succeeds, and a second try on the same certificate gets the error
        // text.
        has(s.click("Arman phone").click("unlockPinButton").show(), Services.str(R.string.pin_unlocked_success));
        has(s.back().click("unlockPinButton").show(), Services.str(R.string.pin_unlocked_error));
        // The new alias is saved, and after going back it is shown for the certificate.
        s.back().click("changeAliasButton").type("new_alias_text_view", "Work phone").click("buttonSave");
        has(s.back().show(), "Work phone");
    }

    @Test public void sectionWithoutRecordsSaysSo() throws Exception {
        // Signs in as a second stub user, whose dossier has no marriage records.
        has(Dossier.section(Dossier.open("920721400454", "Dana2024pass"), PP_MARRIAGE), "No marriage records were found");
    }
}
