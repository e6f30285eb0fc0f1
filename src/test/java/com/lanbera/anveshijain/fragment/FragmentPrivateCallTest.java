/*
 * Checks the private video call tab of HomeScreen for a fan with a large balance. One test clicks
 * the intro video, the request button and the requests link, reading the activity each click
 * starts. The other clears the call section of the cached artist config before the tab is created
 * and expects the tab to show a no-video notice.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ExoplayerView;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.PrivateCallListActivity;
import com.lanbera.anveshijain.activity.RequestPrivateCallActivity;
import com.lanbera.anveshijain.activity.ServicesFan;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The private video call tab of HomeScreen: its intro, booking and the fan's requests. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPrivateCallTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void tabPlaysTheIntroAndLeadsToBookingAndToTheFansRequests() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        HomeScreen home = ServicesFan.home();
        View tab = ServicesFan.tab(home, "private-video-call", FragmentPrivateCall.class).getView();
        // The duration line is checked before any click, to show the tab has rendered from the
        // artist config.
        assertTrue(TestApp.text(home).contains("Video call duration: 5 minutes"));

        tab.findViewById(R.id.layoutVideo).performClick();
        // Each getNextStartedActivity call consumes one started intent, so each check must
        // directly follow its own click, in order.
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getStringExtra("VIDEO_URL").endsWith("/media/calls/intro.mp4"));
        tab.findViewById(R.id.ll_request_btn).performClick();
        assertEquals(RequestPrivateCallActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.tv_requests_btn).performClick();
        assertEquals(PrivateCallListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutACallConfigTheTabOpensAndShowsNoIntroVideo() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        HomeScreen home = ServicesFan.home();
        // The section is cleared after home has loaded the config but before the tab is created,
        // so the tab has to cope with a null private_video_call on its own.
        SingletonUserInfo.getInstance().getArtistConfig().private_video_call = null;
        View tab = ServicesFan.tab(home, "private-video-call", FragmentPrivateCall.class).getView();

        assertTrue(TestApp.text(home), TestApp.text(home).contains("The intro video is not available"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvNoVideo).getVisibility());
    }
}
