/*
 * Checks the feedback dialog that the ended-show screen's close button opens. Helpers open it,
 * fill in a star rating and a comment, press send, and press OK on the reply message. The cases
 * are feedback tied to an event, feedback from a screen opened without event extras, a zero rating
 * that is rejected, and a send attempted with no network. Closing the thank-you message, or
 * backing out of the dialog, finishes the ended screen, while a rejected or failed send leaves
 * both open.
 */
package com.lanbera.anveshijain.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ActivityLiveEnded;
import com.lanbera.anveshijain.activity.ActivityLiveEndedTest;
import com.lanbera.anveshijain.activity.LiveFan;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rating the live show after it ended: event feedback, general feedback, and what stops a send. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventFeedbackDialogTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private LiveFan fan;

    @Before
    public void setUp() throws Exception {
        // A new LiveFan for the same address before each test, handed to
        // ActivityLiveEndedTest.open.
        fan = new LiveFan("riya@fans.example");
    }

    /** The feedback dialog as the ended screen's close button opens it. */
    private static LiveEventFeedbackDialog feedback(ActivityLiveEnded ended) {
        ended.findViewById(R.id.iv_close).performClick();
        TestApp.run(1);
        // The cast assumes the newest dialog is the feedback one, so nothing else may open a
        // dialog between the click and this line.
        return (LiveEventFeedbackDialog) ShadowDialog.getLatestDialog();
    }

    private static void send(LiveEventFeedbackDialog dialog, float stars) {
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        ((TextView) dialog.findViewById(R.id.edt_comment)).setText("Loved the encore");
        // Send is pressed only after the rating and comment are set, and TestApp.run(2) then lets
        // the request and its reply be handled.
        dialog.findViewById(R.id.txt_send).performClick();
        TestApp.run(2);
    }

    private static void pressOk() {
        // Presses the positive button of whichever dialog is newest, which here is the thank-you
        // message.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_utils_dialog_positive).performClick();
        TestApp.run(1);
    }

    @Test
    public void ratingTheShowSendsItsFeedbackAndLeavesTheEndedScreen() {
        ActivityLiveEnded ended = ActivityLiveEndedTest.open(fan);
        LiveEventFeedbackDialog dialog = feedback(ended);

        send(dialog, 4);

        // The screen text doubles as the assertion message, so a failure shows what was on screen.
        assertTrue(TestApp.text(ended), TestApp.text(ended).contains("Thank you for your feedback!"));
        pressOk();
        assertFalse(dialog.isShowing());
        assertTrue(ended.isFinishing());
    }

    @Test
    public void afterAShowOpenedWithoutItsEventTheFeedbackIsGeneral() {
        // A bare intent with no event extras, after which the dialog still sends feedback, as
        // general feedback.
        ActivityLiveEnded ended = TestApp.open(ActivityLiveEnded.class, new Intent(RuntimeEnvironment.getApplication(), ActivityLiveEnded.class));
        LiveEventFeedbackDialog dialog = feedback(ended);

        send(dialog, 5);

        assertTrue(TestApp.text(ended), TestApp.text(ended).contains("Thank you for your feedback!"));
        pressOk();
        assertTrue(ended.isFinishing());
    }

    @Test
    public void withoutStarsNothingIsSentAndBackLeavesWithoutFeedback() {
        ActivityLiveEnded ended = ActivityLiveEndedTest.open(fan);
        LiveEventFeedbackDialog dialog = feedback(ended);

        // Zero stars is outside 1 to 5, so the send is refused with a message and the dialog stays
        // open.
        send(dialog, 0);
        assertTrue(TestApp.text(ended).contains("Please rate between 1 to 5 stars"));
        assertTrue(dialog.isShowing());

        // Back both closes the dialog and finishes the ended screen, and no feedback is sent.
        dialog.findViewById(R.id.iv_back).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ended.isFinishing());
    }

    @Test
    public void offlineTheFeedbackStaysOpenAndSaysWhy() {
        ActivityLiveEnded ended = ActivityLiveEndedTest.open(fan);
        LiveEventFeedbackDialog dialog = feedback(ended);
        // With no active network, the send is stopped before any request goes out.
        shadowOf((ConnectivityManager) ended.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        send(dialog, 3);

        Dialog message = ShadowDialog.getLatestDialog();
        // Identity comparison: the newest dialog must be a new message dialog, not the feedback
        // dialog itself.
        assertTrue(message != dialog && message.isShowing());
        assertTrue(TestApp.text(ended).contains(ended.getString(R.string.msg_internet_connection)));
        assertTrue(dialog.isShowing());
        // The ended screen is not finished, and the feedback dialog stays open behind the message.
        assertFalse(ended.isFinishing());
    }
}
