/*
 * Drives the greetings tab of HomeScreen for a signed-in fan with a large balance, clicking its
 * views and reading which activity each click starts. The first test follows the guide video, a
 * public greeting, the full list and the fan's own greetings. The second shows the request button
 * choosing between the request form and the waitlist, depending on whether the stub backend still
 * has free slots.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ExoplayerView;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.PublicCelebyteListActivity;
import com.lanbera.anveshijain.activity.RequestGreetingActivity;
import com.lanbera.anveshijain.activity.ServicesFan;
import com.lanbera.anveshijain.activity.VideoGreetingListActivity;
import com.lanbera.anveshijain.activity.WaitlistActivity;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The greetings tab of HomeScreen: its guide video, public greetings, and the way to a request. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCelebyteTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Pops the next started activity and returns its class name, or null when nothing was started,
     * so a missing navigation fails the equality check instead of throwing.
     */
    private static String opened(HomeScreen home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void tabShowsTheGuideAndPublicGreetingsAndLeadsToTheirScreens() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        HomeScreen home = ServicesFan.home();
        View tab = ServicesFan.tab(home, "shoutout", FragmentCelebyte.class).getView();
        assertTrue(TestApp.text(home).contains("Request for 500"));

        tab.findViewById(R.id.layoutVideo).performClick();
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getStringExtra("VIDEO_URL").endsWith("/media/greetings/howto.mp4"));

        RecyclerView strip = tab.findViewById(R.id.rvFansVideos);
        // The stub serves three public greetings; clicking row 2, the third, must play pg-3, so
        // rows map to the items in order.
        assertEquals(3, strip.getAdapter().getItemCount());
        ServicesFan.row(strip, 2).findViewById(R.id.iv_video_thumbnail).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("VIDEO_URL").endsWith("/media/greetings/pg-3.mp4"));

        tab.findViewById(R.id.tvViewAll).performClick();
        assertEquals(PublicCelebyteListActivity.class.getName(), opened(home));
        tab.findViewById(R.id.ll_my_greetings).performClick();
        assertEquals(VideoGreetingListActivity.class.getName(), opened(home));
    }

    @Test
    public void requestOpensTheFormWhileSlotsAreLeftAndTheWaitlistOnceTheyAreTaken() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        HomeScreen home = ServicesFan.home();
        View request = ServicesFan.tab(home, "shoutout", FragmentCelebyte.class).getView().findViewById(R.id.ll_request_btn);

        // The click's work is allowed to finish before the started activity is read, since the
        // choice of screen depends on it.
        request.performClick();
        TestApp.run(2);
        assertEquals(RequestGreetingActivity.class.getName(), opened(home));

        // Two greetings are booked straight through the API, dated ten days ahead and formatted by
        // %tF as year-month-day, so the same click now has to lead to the waitlist.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        for (int i = 0; i < 2; i++) {
            Map<String, Object> greeting = new HashMap<>();
            greeting.put("schedule_at", String.format(Locale.US, "%tF", day));
            greeting.put("message", "A greeting that takes one of the slots.");
            PostApiClient.get().requestGreeting(token, greeting).execute();
        }
        request.performClick();
        TestApp.run(2);
        assertEquals(WaitlistActivity.class.getName(), opened(home));
    }
}
