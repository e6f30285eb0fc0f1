/*
 * Drives the post-show screen under Robolectric and checks where each of its controls leads. Each
 * test opens the screen through open(), which passes the fan's event in the "Object" extra.
 * Clicking the direct-line or greetings row should start HomeScreen with a matching "deeplink"
 * extra. Clicking close should show a feedback dialog naming the show.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.utils.LiveEventFeedbackDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screen after the show: the direct-line and greetings offers, and the way to the feedback. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLiveEndedTest {

    /**
     * The rule runs around every test method, so each test starts under whatever TestApp.servers()
     * provides.
     */
    @Rule
    public final TestRule servers = TestApp.servers();

    private LiveFan fan;

    @Before
    public void setUp() throws Exception {
        // A fresh LiveFan is built before each test, and its event field is what open() hands to
        // the screen.
        fan = new LiveFan("riya@fans.example");
    }

    /** As the live screen opens it when the artist leaves. */
    public static ActivityLiveEnded open(LiveFan fan) {
        // The event travels under the "Object" key. The close test relies on this, since the
        // show's title later appears in the feedback dialog.
        return TestApp.open(ActivityLiveEnded.class, new Intent(RuntimeEnvironment.getApplication(), ActivityLiveEnded.class)
                .putExtra("Object", fan.event));
    }

    @Test
    public void theOffersOpenHomeAtTheDirectLineOrTheGreetings() {
        ActivityLiveEnded ended = open(fan);
        String text = TestApp.text(ended);
        assertTrue(text, text.contains("Direct Line") && text.contains("Greetings"));

        ended.findViewById(R.id.layout_dl).performClick();
        Intent home = shadowOf(ended).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals("directline", home.getStringExtra("deeplink"));
        // The click also finishes the screen. The greetings check therefore opens a new instance
        // instead of clicking on one that is already finishing.
        assertTrue(ended.isFinishing());

        ActivityLiveEnded again = open(fan);
        again.findViewById(R.id.layout_cb).performClick();
        assertEquals("shoutout", shadowOf(again).getNextStartedActivity().getStringExtra("deeplink"));
    }

    @Test
    public void closeAsksForFeedbackOnTheShow() {
        ActivityLiveEnded ended = open(fan);

        ended.findViewById(R.id.iv_close).performClick();
        // Lets pending main-thread work run, so the dialog shown after close exists before
        // getLatestDialog is read.
        TestApp.run(1);

        assertTrue(ShadowDialog.getLatestDialog() instanceof LiveEventFeedbackDialog);
        assertTrue(TestApp.text(ended).contains("Sunday jam"));
    }
}
