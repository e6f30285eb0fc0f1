/*
 * One Robolectric test of RecordGreetingActivity, opened through ServicesFan for a RICH fan. The
 * waitlist button must start RequestGreetingActivity. The history icon opens
 * GreetingHistoryActivity, which ServicesFan.next turns into a live activity; tapping its second
 * row's card must then start GreetingHistoryDetailsActivity.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The greeting landing prototype (nothing in the app starts it) and the history it leads to:
 * the waitlist opens the request form, the history lists the fan's requests and opens one.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordGreetingActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void waitlistOpensTheFormAndHistoryListsTheFansRequests() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        RecordGreetingActivity landing = ServicesFan.open(RecordGreetingActivity.class);
        // The countdown is matched only up to the tens of seconds, so the last digit can change
        // while the test runs.
        assertTrue(TestApp.text(landing), TestApp.text(landing).contains("Ends in 05:33:1"));

        landing.findViewById(R.id.btn_waitlist).performClick();
        assertEquals(RequestGreetingActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

        landing.findViewById(R.id.iv_history).performClick();
        // Unlike the waitlist intent, which is only checked, the history intent is opened so its
        // list can be tapped.
        Activity history = ServicesFan.next(landing);
        assertEquals(GreetingHistoryActivity.class, history.getClass());
        // The card_view inside row 1 is tapped, because that view carries the click.
        ServicesFan.row(history.findViewById(R.id.rv_greeting_history), 1).findViewById(R.id.card_view).performClick();
        assertEquals(GreetingHistoryDetailsActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }
}
