/*
 * Tests of the rating dialog reached at the end of a service. A negative vote with a comment on a
 * paid fine is stored on the stub server with the request. On a licence lookup, sending a rating
 * still leaves the assessment button on screen. A vote whose answer arrives after the activity is
 * recreated leaves the recreated screen still showing the vote button.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.Services;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class AssessmentFragmentTest {
    @Test
    public void aPaidFineIsRatedBadlyWithAComment() throws Exception {
        Screen s = Services.open("P20.47");
        Services.pay(Services.pickTaxOffice(s, "tax_entity_component").click("pay_button"));
        s.click("assessment_button").click("btNegative").type("etAssessmentComment", "Долго грузится").click("btSendComment");
        assertNotNull(s.find(Services.str(R.string.voted_with_success)));
        // Scans the user's requests on the stub server, and the last one that carries a vote wins.
        // If no vote is found, the assertion fails with a NullPointerException.
        JsonObject vote = null;
        for (JsonElement r : Server.data("services").getAsJsonObject().getAsJsonObject("requests").getAsJsonArray(Services.IIN))
            if (r.getAsJsonObject().has("vote")) vote = r.getAsJsonObject().getAsJsonObject("vote");
        // The stored vote value and comment are joined with one space so that a single assertion
        // checks both.
        assertEquals("UNLIKE Долго грузится", vote.get("voteValue").getAsString() + " " + vote.get("comment").getAsString());
    }

    @Test
    public void aLicenceLookupIsRatedWithoutSending() throws Exception {
        Screen s = ServiceOpener.open("SR.03");
        s.type("iin_edittext", "850314300122").click("iin_search_button").click("Medical activity");
        s.click("assessment_button").click("btNegative").type("etAssessmentComment", "Неудобно").click("btSendComment");
        // After sending, the assessment button is still present on the lookup result.
        assertNotNull(s.show(), s.find("assessment_button"));
    }

    @Test
    public void aVoteAnsweredAfterThePhoneTurnedLeavesTheTurnedScreen() throws Exception {
        Screen s = Services.open("P1.21");
        s.type("editTextIIN", Services.IIN).click("next_button").click("assessment_button_layout");
        s.find("btPositive").performClick();   // the vote goes out; the phone turns before its answer
        // Screen keeps its activity controllers in a private field named stack. The last one is
        // the front activity, and it is recreated here the way a rotation would do it.
        List<ActivityController<?>> stack = ReflectionHelpers.getField(s, "stack");
        stack.get(stack.size() - 1).recreate();
        // settle() lets the vote's reply arrive after the recreation, and btPositive must still be
        // on the new screen.
        assertNotNull(s.settle().show(), s.find("btPositive"));
    }
}
