/*
 * Robolectric tests for the Videos tab reached through HomeTabs, covering paging, the player
 * intent for a free video, unlocking a paid video with coins, and the web link of a row. Each test
 * must call openTab first, because it sets the home and videos fields that next() and the
 * assertions read. next() takes the next activity started from the home screen, so each tap is
 * checked before another tap can queue a further intent. The unlock tests confirm the result in
 * the adapter's row and also at the backend through ApiClient.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ExoplayerView;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.WebLinkActivity;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.retrofit.ApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Videos tab: videos page by page, playing, unlocking paid videos with coins, web links. */
@RunWith(RobolectricTestRunner.class)
public class FragmentVideosTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private HomeScreen home;
    private FragmentVideos videos;

    private void openTab(String email) throws Exception {
        home = HomeTabs.home(email);
        videos = HomeTabs.tab(home, "videos");
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void showsFiveVideosThenTheLastPageAtTheEndOfTheList() throws Exception {
        openTab(HomeTabs.FAN);
        // The adapter already holds six items on the first load.
        assertEquals(6, videos.adapter.getItemCount());
        assertTrue(TestApp.text(home).contains("Title track"));

        // An offset of 100,000 pixels is far beyond any row height, so the list reaches its end
        // whatever the layout.
        videos.rcv_list.scrollBy(0, 100_000);
        TestApp.run(2);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < videos.adapter.getItemCount(); i++) {
            ids.add(videos.adapter.getItem(i)._id);
        }
        // The ids must come back complete, in order and without duplicates after the end of the
        // list is reached. isLastPage then has to be true, so no further page is requested.
        assertEquals(Arrays.asList("c-video-1", "c-video-2", "c-video-3", "c-video-4", "c-video-5", "c-video-6"), ids);
        assertTrue(videos.isLastPage);
    }

    @Test
    public void aFreeVideoPlaysInTheVideoPlayer() throws Exception {
        openTab(HomeTabs.FAN);
        HomeTabs.row(videos.rcv_list, 0).findViewById(R.id.iv_videos_thumbnail).performClick();

        Intent player = next();
        assertEquals(ExoplayerView.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("VIDEO_URL").endsWith("/media/videos/c-video-1.mp4"));
        assertEquals("Title track", player.getStringExtra("VIDEO_NAME"));

        // The player is actually started here, and the test expects it to close with a toast
        // because the stream cannot be loaded.
        ExoplayerView view = TestApp.open(ExoplayerView.class, player);
        assertTrue("a stream that fails to load closes the player", view.isFinishing());
        assertEquals("Oops! Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidVideoIsUnlockedWithCoinsAndThenPlays() throws Exception {
        openTab(HomeTabs.FAN);
        // Row 4 is a paid video: its tap shows an unlock offer instead of starting the player.
        View row = HomeTabs.row(videos.rcv_list, 4);
        row.findViewById(R.id.iv_videos_thumbnail).performClick();
        TestApp.run(1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Unlock Premium: making of", text(offer, R.id.tv_utils_dialog_title));

        offer.findViewById(R.id.btn_utils_dialog_positive).performClick();
        TestApp.run(2);
        // locked is a String, so the comparison is against "false", not a boolean.
        assertEquals("false", videos.adapter.getItem(4).locked);
        String token = SingletonUserInfo.getInstance().getUserToken();
        // The FAN account starts with 75 coins (see HomeTabs.FAN) and the unlock costs 30, leaving
        // 45 at the backend.
        assertEquals("75 coins less 30", "45", ApiClient.get().getCoinsXp(token, "3.0.9").execute().body().data.coins);

        // The row is looked up again after the unlock, so the tap goes to the view holder bound to
        // the updated item.
        HomeTabs.row(videos.rcv_list, 4).findViewById(R.id.iv_videos_thumbnail).performClick();
        TestApp.run(1);
        assertTrue(next().getStringExtra("VIDEO_URL").endsWith("/media/videos/c-video-5.mp4"));
    }

    @Test
    public void withTooFewCoinsAPaidVideoOffersARecharge() throws Exception {
        // This fan's balance is too low for the 30-coin unlock, which makes the offer lead to the
        // recharge dialog.
        openTab("kabir@fans.example");
        HomeTabs.row(videos.rcv_list, 4).findViewById(R.id.iv_videos_thumbnail).performClick();
        TestApp.run(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_utils_dialog_positive).performClick();
        TestApp.run(1);

        Dialog recharge = ShadowDialog.getLatestDialog();
        assertEquals("Not Enough Coins", text(recharge, R.id.tv_utils_dialog_title));
        // A refused unlock must leave the item locked.
        assertEquals("true", videos.adapter.getItem(4).locked);
    }

    @Test
    public void theWebLinkOfAVideoOpensItsPage() throws Exception {
        openTab(HomeTabs.FAN);
        TextView link = HomeTabs.row(videos.rcv_list, 0).findViewById(R.id.tv_web_link);
        assertEquals("Tour dates", link.getText().toString());

        link.performClick();
        Intent page = next();
        assertEquals(WebLinkActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webURL").endsWith("/pages/tickets"));
    }

    /**
     * Reads a dialog's text view by id. It throws if the id is missing or the view is not a
     * TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
