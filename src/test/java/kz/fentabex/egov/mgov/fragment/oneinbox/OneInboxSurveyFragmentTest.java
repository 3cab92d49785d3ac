/*
 * Tests of surveys, comments and billing history in the one inbox, after a signed-in start like
 * the other inbox tests. Each survey test goes from Home to the surveys list and taps the parent
 * view of the "School meals" text to open the survey. The Server's "inbox_surveys" data is read to
 * check stored replies and participants. One test first adds a second question to it. text reads a
 * TextView's text by id.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.OneInboxActivityV2;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class OneInboxSurveyFragmentTest {
    @Before
    public void signIn() throws Exception {
        Server.reset();
        Screen.signIn("850314300122", "Qwerty123");
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * find must return a TextView, otherwise the cast throws ClassCastException.
     */
    private static String text(Screen s, String id) { return ((TextView) s.find(id)).getText().toString(); }

    @Test
    public void aSurveyIsLikedAnsweredOnceThenShowsItsResultsAndTakesComments() {
        Screen s = new Screen(HomeActivity.class, null).click("action_one_inbox").click("surveys_row");
        ((View) s.find("School meals").getParent()).performClick();
        // settle lets the opened survey load before the like button is tapped.
        s.settle().click("positive_assessment_button");
        // A single like must bring the count to "1".
        assertEquals("1", text(s, "positive_assessment_text_view"));
        // One answer is ticked and submitted.
        s.click("survey_action_button").click("answer_check_box").click("next_question_button");
        // After submitting, the action button reads "View the results". Its label is in the
        // R.id.button view inside survey_action_button, not in the button itself.
        assertEquals("View the results", ((Button) s.find("survey_action_button").findViewById(R.id.button)).getText().toString());
        s.click("survey_action_button");
        assertEquals("Do you like the meals?", text(s, "question_text_view"));
        // Back leaves the results for the survey, where a comment is added.
        s.back().click("comment_button").click("add_comment_button").type("comment_text_view", "More fruit please").click("accept_comment_button");
        assertEquals("More fruit please", text(s, "comment_content_text_view"));
        // The commenter is shown by the signed-in profile's name.
        assertEquals("ТУЛЕГЕНОВ АРМАН", text(s, "comment_writer_text_view"));
    }

    @Test
    public void aReplyGoesUnderTheCommentItAnswers() {
        Screen s = new Screen(HomeActivity.class, null).click("action_one_inbox").click("surveys_row");
        ((View) s.find("School meals").getParent()).performClick();
        s.settle().click("comment_button").click("add_comment_button").type("comment_text_view", "More fruit please").click("accept_comment_button");
        // The reply button under the new comment is tapped, so "Agreed" is written as a reply to
        // it.
        s.click("add_child_comment_button").type("comment_text_view", "Agreed").click("accept_comment_button");
        // A reply is shown in quotes.
        assertTrue(s.show(), s.show().contains("\"Agreed\""));
        // The path is surveys[0].comments[0].comments[0].content, so the reply must be stored
        // inside the first comment's own comments array.
        assertEquals("Agreed", Server.data("inbox_surveys").getAsJsonObject().getAsJsonArray("surveys").get(0).getAsJsonObject().getAsJsonArray("comments")
                .get(0).getAsJsonObject().getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aRequiredSecondQuestionIsNotSubmittedUnanswered() {
        com.google.gson.JsonArray questions = Server.data("inbox_surveys").getAsJsonObject().getAsJsonArray("surveys").get(0).getAsJsonObject().getAsJsonArray("questions");
        // deepCopy keeps the edits below off the first question. Adding the same JsonObject twice
        // would rename both.
        com.google.gson.JsonObject second = questions.get(0).getAsJsonObject().deepCopy();
        // A new id and English name make the copy a separate second question.
        second.addProperty("id", 312);
        second.getAsJsonObject("name").addProperty("en", "Is the portion enough?");
        // The question is added before any Screen is built, so the app loads both questions.
        questions.add(second);
        Screen s = new Screen(HomeActivity.class, null).click("action_one_inbox").click("surveys_row");
        ((View) s.find("School meals").getParent()).performClick();
        s.settle().click("survey_action_button").click("answer_check_box").click("next_question_button");
        assertEquals("Is the portion enough?", text(s, "question_text_view"));
        // Next is tapped without answering the second question.
        s.click("next_question_button");
        // The participants array stays empty, so no answers were sent.
        assertEquals(0, Server.data("inbox_surveys").getAsJsonObject().getAsJsonArray("surveys").get(0).getAsJsonObject().getAsJsonArray("participants").size());
        // The second question stays on screen.
        assertEquals("Is the portion enough?", text(s, "question_text_view"));
    }

    @Test
    public void billingHistoryIsFilteredByServiceAndARecordOpens() {
        Screen s = new Screen(HomeActivity.class, null).click("action_one_inbox").click("billing_row");
        assertTrue(s.show().contains("Request status notice"));
        // Filtering by "Sign-in codes" must hide the "Request status notice" entry.
        s.click("filter").click("Sign-in codes");
        assertFalse(s.show().contains("Request status notice"));
        s.click("Sign-in code");
        // Opening a billing record puts a web-view fragment into the container.
        assertTrue(((OneInboxActivityV2) s.front()).getSupportFragmentManager().findFragmentById(R.id.container) instanceof OneInboxWebViewFragment);
    }
}
