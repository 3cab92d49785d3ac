/*
 * Tests of the P2.10 form's "already paid" path, where the user states a payment made at a bank on
 * a given date and the service searches for it. The search helper fills the whole form in a fixed
 * order, sets the day in the date dialog and submits. The tests then check three cases: a matching
 * day lets the request move on to processing, a date left untouched defaults to today, and a day
 * with no payment leaves paying as the way onward.
 */
package kz.fentabex.egov.mgov.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import kz.fentabex.egov.mgov.fragment.ServiceOpener;

@RunWith(RobolectricTestRunner.class)
public class PaidChecksTest {
    /** Fills the P2.10 form, ticks "already paid" and searches for a payment of 530 made at Kaspi Bank on DAY November 2025. */
    private static Screen search(int day) throws Exception {
        Screen s = ServiceOpener.open("P2.10");
        s.click("search_by_child").type("p210_child_iin_edittext", "150305600123");
        s.click("region_button").click("г. Алматы").click("Бостандыкский район");
        s.click("nao_picker").click("Бостандық ауданының ХҚКО").click("p210_paid_checkBox");
        s.click("pickerTaxOrgan").click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ");
        // choose_date opens the date dialog. Its DatePicker is then found from the dialog's root
        // view under id 0 and set to the day; month index 10 is used because DatePicker counts
        // months from 0.
        s.click("pickerBank").click("Kaspi Bank").click("choose_date");
        ((DatePicker) s.find("closeButton").getRootView().findViewById(0)).updateDate(2025, 10, day);
        // The dialog's close button confirms the date, and then find_button starts the search.
        return s.click("closeButton").click("find_button");
    }

    @Test
    public void aPaymentMadeAtTheBankPaysForTheRequest() throws Exception {
        // Day 20 finds the payment, so next_button exists and leads the request to processing.
        Screen s = search(20).click("next_button");
        assertEquals(s.show(), Services.str(R.string.in_processing), Services.status(s));
    }

    @Test
    public void theDateLeftAtTodayIsSearched() throws Exception {
        Screen s = ServiceOpener.open("P2.10");
        s.click("search_by_child").type("p210_child_iin_edittext", "150305600123");
        s.click("region_button").click("г. Алматы").click("Бостандыкский район");
        s.click("nao_picker").click("Бостандық ауданының ХҚКО").click("p210_paid_checkBox");
        s.click("pickerTaxOrgan").click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ");
        s.click("pickerBank").click("Kaspi Bank").click("choose_date").click("closeButton");
        // When the dialog is closed unchanged, the date button shows today's date in dd-MM-yyyy.
        assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date()), ((android.widget.TextView) s.find("choose_date")).getText().toString());
        // The stub has no payment for today, so the search reports that none was found.
        assertNotNull(s.show(), s.click("find_button").find("Платёж не найден"));
    }

    @Test
    public void noPaymentThatDayLeavesPayingAsTheWay() throws Exception {
        Screen s = search(21);
        assertNotNull(s.show(), s.find("Платёж не найден"));
        // After going back from the not-found message, the form offers pay_button instead of
        // next_button.
        s.back();
        assertNull(s.find("next_button"));
        assertNotNull(s.find("pay_button"));
    }
}
