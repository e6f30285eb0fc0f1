/*
 * Robolectric tests of the Shows tab in HomeScreen, opened for the fan account before each test
 * through HomeTabs. A tap on an episode's image is checked by the next activity started from home,
 * which must be ExoplayerView carrying a VIDEO_URL extra. A locked episode first shows an unlock
 * dialog, and its positive button must unlock it before it plays.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ExoplayerView;
import com.lanbera.anveshijain.activity.HomeScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Shows tab: a grid of episodes that play, paid ones after they are unlocked with coins. */
@RunWith(RobolectricTestRunner.class)
public class FragmentShowsTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private HomeScreen home;
    private FragmentShows shows;

    @Before
    public void openShowsTab() throws Exception {
        home = HomeTabs.home(HomeTabs.FAN);
        shows = HomeTabs.tab(home, "shows");
    }

    /**
     * Takes the next started Intent off the shadow, so each call consumes one; it must target
     * ExoplayerView, and the video URL is returned for the caller's check.
     */
    private String playedUrl() {
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), player.getComponent().getClassName());
        return player.getStringExtra("VIDEO_URL");
    }

    @Test
    public void theEpisodesShowAsCardsAndOnePlaysWhenTapped() {
        // With isLastPage true, no loading row is added, so the four items are exactly the
        // episodes.
        assertEquals("all four episodes fit one page", 4, shows.adapter.getItemCount());
        assertTrue(shows.isLastPage);
        String text = TestApp.text(home);
        assertTrue(text.contains("EPISODE 1"));
        assertTrue(text.contains("EPISODE 2"));

        HomeTabs.row(shows.rcv_list, 0).findViewById(R.id.iv_country_photo).performClick();
        assertTrue(playedUrl().endsWith("/media/shows/c-show-1.mp4"));
    }

    @Test
    public void aPaidEpisodeIsUnlockedWithCoinsAndThenPlays() {
        // Position 3 is episode 4, the paid one, so the tap opens the unlock offer instead of the
        // player.
        HomeTabs.row(shows.rcv_list, 3).findViewById(R.id.iv_country_photo).performClick();
        TestApp.run(1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Unlock Episode 4", ((TextView) offer.findViewById(R.id.tv_utils_dialog_title)).getText().toString());

        offer.findViewById(R.id.btn_utils_dialog_positive).performClick();
        TestApp.run(2);
        // locked is compared as the string "false", the form the adapter's item holds it in.
        assertEquals("false", shows.adapter.getItem(3).locked);
        HomeTabs.row(shows.rcv_list, 3).findViewById(R.id.iv_country_photo).performClick();
        assertTrue(playedUrl().endsWith("/media/shows/c-show-4.mp4"));
    }
}
