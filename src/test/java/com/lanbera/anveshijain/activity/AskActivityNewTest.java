/*
 * Covers the Q&A screen, which lists answered questions and lets a fan send a new one. open()
 * supplies the bucket extras the drawer entry uses. ask() taps through the prompt, types the
 * question, presses Send and lets the request run. The tests stop and start LocalServers to cover
 * a failed post, and a failed first load followed by retry. They also check that an empty question
 * and a guest are both refused before anything is sent.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

/** Q&A: the artist's answered questions, and asking one. */
@RunWith(RobolectricTestRunner.class)
public class AskActivityNewTest {

    /**
     * The rule runs around each test. This is why LocalServers can be stopped inside a test and
     * started again later in it.
     */
    @Rule
    public final TestRule servers = TestApp.servers();

    /** Opens the screen as the home drawer's "ask" entry does. */
    private static AskActivityNew open() {
        // BUCKET_ID "b-ask" and BUCKET_CODE "ask" pick which questions the screen loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskActivityNew.class)
                .putExtra("BUCKET_ID", "b-ask").putExtra("BUCKET_CODE", "ask");
        return TestApp.open(AskActivityNew.class, intent);
    }

    /** Types the question into the prompt the fan opens, and taps Send. */
    private static void ask(AskActivityNew activity, String question) {
        // These two taps open the prompt. The question field and Send button are used only after
        // them.
        activity.findViewById(R.id.tv_title_ask_btn).performClick();
        activity.findViewById(R.id.bt_ask_now).performClick();
        ((EditText) activity.findViewById(R.id.et_question)).setText(question);
        activity.findViewById(R.id.bt_send).performClick();
        // Lets the post's response arrive so the status text or the restored form can be checked.
        TestApp.run(2);
    }

    @Test
    public void listsTheAnsweredQuestionsWithTheAskerTheAnswerAndTheDate() {
        AskActivityNew activity = open();

        String text = TestApp.text(activity);
        // Each answered item shows the asker's full name, a newline, then the question.
        assertTrue(text, text.contains("Riya Kapoor\nWhat is your favourite song to perform?"));
        assertTrue(text, text.contains("The encore of the title track, every single time."));
        // The timestamp has the form: two-digit day, three-letter month, four-digit year, a bar,
        // then 12-hour time with AM or PM.
        assertTrue(text, Pattern.compile("\\d\\d \\w{3} \\d{4} \\| \\d\\d:\\d\\d [AP]M").matcher(text).find());
        // A question still awaiting an answer is left out of the list.
        assertFalse("a question not yet answered is not listed", text.contains("Can you sing in Tamil next?"));
    }

    @Test
    public void aSignedInFanAsksAQuestionAndIsToldItWasSent() throws Exception {
        TestApp.signIn("kabir@fans.example");
        AskActivityNew activity = open();

        ask(activity, "Will there be a new album?");

        TextView status = activity.findViewById(R.id.tv_post_status);
        // On success, the status begins with the fan's first name followed by "your question has
        // been sent to ".
        assertTrue(status.getText().toString(), status.getText().toString()
                .startsWith("Kabir your question has been sent to "));
        Button send = activity.findViewById(R.id.bt_send);
        // After a send, the same button is relabelled Dismiss. Clicking it again hides the whole
        // question container instead of sending.
        assertEquals("Dismiss", send.getText().toString());
        send.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.question_container).getVisibility());
    }

    @Test
    public void aFailedPostLetsTheFanAskAgain() throws Exception {
        TestApp.signIn("kabir@fans.example");
        AskActivityNew activity = open();
        // Servers stop only after the list has loaded, so just the post fails.
        LocalServers.stop();

        ask(activity, "Will there be a new album?");

        // A failed post leaves the field, label and Send button visible so the fan can try again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_question).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvLabel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_send).getVisibility());
    }

    @Test
    public void anEmptyQuestionOrAGuestIsTurnedAwayWithoutSending() {
        AskActivityNew activity = open();

        // The empty check comes before the sign-in check: a guest sending an empty question sees
        // the question toast, not the login toast.
        ask(activity, "");
        assertEquals("Please enter a question", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_question)).setText("Hello?");
        activity.findViewById(R.id.bt_send).performClick();
        assertEquals("Please Login to submit a question", ShadowToast.getTextOfLatestToast());
        // The label stays "Send", showing nothing was posted for the guest.
        assertEquals("Send", ((Button) activity.findViewById(R.id.bt_send)).getText().toString());
    }

    @Test
    public void whenTheListCannotBeLoadedRetryLoadsIt() throws Exception {
        // Servers stop before the screen opens, so the first load fails and the error layout
        // shows.
        LocalServers.stop();
        AskActivityNew activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());

        // Starting the servers before clicking retry is what lets the reload succeed, hide the
        // error layout and show the list.
        LocalServers.start();
        activity.findViewById(R.id.error_btn_retry).performClick();
        TestApp.run(2);

        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        assertTrue(TestApp.text(activity).contains("How do you prepare before a show?"));
    }
}
