/*
 * Checks that messages and questionnaires the server holds reach the driver and are answered. The
 * driver feed service's check-up poll stores them in preferences, and the test waits for that
 * before opening the list from the profile. From the list it answers a three-option questionnaire
 * and marks a message with an inline picture as read, asserting what the server recorded for each.
 * The feed service started here is stopped after the test.
 */
package kz.valtavan.aparupassenger.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;

/**
 * Messages and questionnaires: the feed's check-up poll brings them, the profile's messages
 * row lists them, and a questionnaire is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class InterviewActivityTest {

    /**
     * Stops the service startRequestedFeedService started, so its polling does not outlive this
     * test.
     */
    @After
    public void stopTheFeedService() {
        DriverFeed.stopFeedServices();
    }

    @Test
    public void theFeedBringsAQuestionnaireThatIsAnsweredFromTheList() {
        SignedInDriver driver = SignedInDriver.signIn("+77015550801");
        // The picture's src points at the server's own Content/Sketch path, so the image can load
        // and is later counted as one ImageSpan.
        int news = SignedInDriver.office().message(driver.phone, "New tariffs", "<p>From Monday the night tariff is <b>10%</b> higher.</p><img src=\""
                + StandIn.server().baseUrl() + "/Content/Sketch?n=0\">", false);
        int quiz = SignedInDriver.office().message(driver.phone, "How was your week?", "<p>Tell us, please.</p>", false, "Good", "So-so", "Bad");

        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        DriverFeed.startRequestedFeedService();
        // the service's check-up poll brings them; if one brings nothing, the clock moves on to the next (every 60 s)
        DriverFeed.awaitPolls("the check-ups", 60, () -> prefs.getDriverFeedCheckUp().contains("How was your week?"));

        // The list is opened only after the poll has stored the questionnaire, so both rows are
        // expected.
        Activity list = driver.openFromProfile(R.id.lastMessagesLayout, InterviewListActivity.class);
        ListView rows = list.findViewById(R.id.interviewListView);
        assertEquals(2, rows.getAdapter().getCount());
        String titles = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.primaryTextView)).getText() + "|"
                + ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.primaryTextView)).getText();
        assertTrue(titles, titles.contains("New tariffs") && titles.contains("How was your week?"));
        // The row order is not assumed: the questionnaire's position comes from which title is
        // first, and 1 − position is the message's row.
        int position = titles.startsWith("How") ? 0 : 1;

        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        // "adsid" carries the server's id of the chosen item, the same id office().message
        // returned.
        assertEquals(quiz, open.getIntExtra("adsid", 0));
        Activity survey = Robolectric.buildActivity(InterviewActivity.class, open).setup().get();
        assertEquals("How was your week?", ((TextView) survey.findViewById(R.id.fromTextView)).getText().toString());
        assertEquals("Tell us, please.", ((TextView) survey.findViewById(R.id.textView22)).getText().toString().trim());
        LinearLayout answers = survey.findViewById(R.id.answerLayout);
        assertEquals(3, answers.getChildCount());

        // nothing chosen: the screen's own message
        survey.findViewById(R.id.more).performClick();
        assertEquals(survey.getString(R.string.select_one), ShadowToast.getTextOfLatestToast());

        // Answer rows follow the order the options were given, so row 1 holds "So-so".
        CheckBox soSo = answers.getChildAt(1).findViewById(R.id.checkBox6);
        assertEquals("So-so", soSo.getText().toString());
        soSo.performClick();
        survey.findViewById(R.id.more).performClick();
        // The screen finishes once the server has taken the answer, so the toast and the server
        // state are checked only after that.
        StandIn.await("the answer", survey::isFinishing);
        assertEquals(survey.getString(R.string.thanks_for_participating), ShadowToast.getTextOfLatestToast());
        // Only the questionnaire has answers; the message's null means nothing has been recorded
        // for it yet.
        assertEquals(Collections.singletonList("So-so"), SignedInDriver.office().answers(driver.phone, quiz));
        assertNull(SignedInDriver.office().answers(driver.phone, news));
        // The stored check-up JSON now marks an item as read.
        assertTrue(prefs.getDriverFeedCheckUp().contains("\"isRead\":true"));

        // the message, from its row: its text with its picture, then "Read" tells the server
        rows.performItemClick(rows.getAdapter().getView(1 - position, null, rows), 1 - position, 0);
        Intent read = shadowOf(list).getNextStartedActivity();
        assertEquals(news, read.getIntExtra("adsid", 0));
        Activity message = Robolectric.buildActivity(InterviewActivity.class, read).setup().get();
        TextView content = message.findViewById(R.id.textView22);
        assertTrue(content.getText().toString(), content.getText().toString().contains("night tariff is 10% higher"));
        // Exactly one ImageSpan: the img tag is rendered as a picture inside the text.
        assertEquals(1, ((android.text.Spanned) content.getText()).getSpans(0, content.length(), android.text.style.ImageSpan.class).length);
        message.findViewById(R.id.more).performClick();
        StandIn.await("the message read", message::isFinishing);
        // After "Read" the message has an empty answer list instead of null: the server recorded
        // that it was read, with no answers.
        assertEquals(Collections.emptyList(), SignedInDriver.office().answers(driver.phone, news));
    }
}
