/*
 * Robolectric tests of the Social Life tab in HomeScreen, against stub servers whose posts
 * c-social-1 to c-social-7 come in two pages. openTab opens the tab as the fan and most tests call
 * it first; one test opens home as another fan and one through a deep-link Intent, which is why it
 * is not a @Before. Visible changes are checked against the backend through HomeTabs.content, and
 * navigation through the Intents the home activity's shadow records. LocalServers.stop is used
 * once to make a request fail.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.CommentsActivity;
import com.lanbera.anveshijain.activity.ExoplayerView;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.HomeScreenTest;
import com.lanbera.anveshijain.activity.PreviewActivity;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.utils.NotificationPreviewDialog;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Social Life tab: posts and polls page by page, likes, votes, comments, playing, reporting. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSocialFeedsTest {

    /**
     * As a JUnit rule, TestApp.servers() starts the stub servers each test relies on.
     */
    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Set by openTab or directly by a test that opens home another way.
     */
    private HomeScreen home;
    private FragmentSocialFeeds feeds;

    private void openTab() throws Exception {
        home = HomeTabs.home(HomeTabs.FAN);
        feeds = HomeTabs.tab(home, "social-life");
    }

    /**
     * The loading row appears in this list as null, because its item has no _id.
     */
    private List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < feeds.adapter.getItemCount(); i++) {
            ids.add(feeds.adapter.getItem(i)._id);
        }
        return ids;
    }

    @Test
    public void showsFivePostsThenTheLastPageAtTheEndOfTheList() throws Exception {
        openTab();
        assertEquals("five posts and the loading row of the next page",
                Arrays.asList("c-social-1", "c-social-2", "c-social-3", "c-social-4", "c-social-5", null), shownIds());
        assertTrue(TestApp.text(home).contains("Morning run"));

        // One long scroll reaches the end and loads page two: seven posts, with no null entry
        // left.
        feeds.rcv_list.scrollBy(0, 100_000);
        TestApp.run(2);
        assertEquals(Arrays.asList("c-social-1", "c-social-2", "c-social-3", "c-social-4", "c-social-5",
                "c-social-6", "c-social-7"), shownIds());

        // A second trip to the end after the last page must leave currentPage at 2 and the count
        // at 7.
        feeds.rcv_list.scrollBy(0, -10);
        feeds.rcv_list.scrollBy(0, 100_000);
        TestApp.run(1);
        assertEquals("after the last page no further page is asked for", 2, feeds.currentPage);
        assertEquals(7, feeds.adapter.getItemCount());
    }

    @Test
    public void aLikeIsCountedOnceAtTheBackend() throws Exception {
        openTab();
        View post = HomeTabs.row(feeds.rcv_list, 0);
        TextView likes = post.findViewById(R.id.tvLikesCount);
        // Row 0 is c-social-1, which starts at 4 likes; one click must show 5 and the backend must
        // count 5.
        assertEquals("4", likes.getText().toString());

        post.findViewById(R.id.ll_like_inner).performClick();
        TestApp.run(1);
        assertEquals("5", likes.getText().toString());
        assertEquals(5, HomeTabs.content("c-social-1").stats.likes);

        // The second click goes to the row view fetched again, and the backend count must stay at
        // 5.
        post = HomeTabs.row(feeds.rcv_list, 0);
        post.findViewById(R.id.ll_like_inner).performClick();
        TestApp.run(1);
        assertEquals("a liked post takes no second like", 5, HomeTabs.content("c-social-1").stats.likes);
    }

    @Test
    public void aFansOwnEarlierLikeShowsAsLikedAndTakesNoSecond() throws Exception {
        // This fan's earlier like of c-social-1 makes the heart show the liked drawable from the
        // start, and a click must change neither the shown count nor the backend's 4.
        home = HomeTabs.home("riya@fans.example");
        feeds = HomeTabs.tab(home, "social-life");
        View post = HomeTabs.row(feeds.rcv_list, 0);
        TextView likes = post.findViewById(R.id.tvLikesCount);
        ImageView heart = post.findViewById(R.id.iv_like);
        assertEquals(R.drawable.ic_like_feed, shadowOf(heart.getDrawable()).getCreatedFromResId());
        String shown = likes.getText().toString();

        post.findViewById(R.id.ll_like_inner).performClick();
        TestApp.run(1);
        assertEquals(shown, likes.getText().toString());
        assertEquals(4, HomeTabs.content("c-social-1").stats.likes);
    }

    @Test
    public void aVoteInAnOpenPollIsRecordedAndTheResultsShown() throws Exception {
        openTab();
        // Row 1 is the poll c-social-2 with three options; the run lets its nested option list
        // bind before holders are read.
        RecyclerView options = HomeTabs.row(feeds.rcv_list, 1).findViewById(R.id.rcv_poll_option_list);
        TestApp.run(1);
        assertEquals(3, options.getAdapter().getItemCount());
        View first = options.findViewHolderForAdapterPosition(0).itemView;
        int before = (int) votes(HomeTabs.content("c-social-2"), "opt-1");
        // The percent label stays hidden until a vote, and voting opt-1 must add one backend vote
        // and show it.
        assertFalse(first.findViewById(R.id.tv_option_percent).isShown());

        first.performClick();
        TestApp.run(2);
        assertEquals(before + 1, votes(HomeTabs.content("c-social-2"), "opt-1"));
        assertTrue(options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_option_percent).isShown());
    }

    @Test
    public void aVoteTheServerNeverGetsIsTakenBackSoTheFanCanVoteAgain() throws Exception {
        openTab();
        RecyclerView options = HomeTabs.row(feeds.rcv_list, 1).findViewById(R.id.rcv_poll_option_list);
        TestApp.run(1);
        // With the servers stopped, the vote request cannot reach the backend.
        LocalServers.stop();

        options.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.run(2);

        // After the failure the option shows no percent, keeps its click listener, and no voted
        // option is stored for the poll, so the fan can vote again.
        View first = options.findViewHolderForAdapterPosition(0).itemView;
        assertFalse(first.findViewById(R.id.tv_option_percent).isShown());
        assertTrue(first.hasOnClickListeners());
        assertEquals("", SqliteDBHandler.getInstance().getVotedPollOptionId("c-social-2"));
    }

    @Test
    public void anEndedPollShowsItsResultsAndTakesNoVote() throws Exception {
        openTab();
        feeds.rcv_list.scrollBy(0, 100_000);
        TestApp.run(2);
        // Row 6 is c-social-7 on page two, an ended poll whose results show without a vote.
        RecyclerView options = HomeTabs.row(feeds.rcv_list, 6).findViewById(R.id.rcv_poll_option_list);
        TestApp.run(1);
        View first = options.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(first.findViewById(R.id.tv_option_percent).isShown());
        TextView stat = options.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_poll_stat_social);
        assertTrue(stat.getText().toString().endsWith("Poll Ended"));
        // The opt-4 count is read before and after the click, and a click must leave it unchanged.
        long before = votes(HomeTabs.content("c-social-7"), "opt-4");

        first.performClick();
        TestApp.run(1);
        assertEquals(before, votes(HomeTabs.content("c-social-7"), "opt-4"));
    }

    /**
     * Finds the option by id in the backend's copy of the poll; an unknown id fails the test with
     * that id as message instead of returning a count.
     */
    private static long votes(BucketInnerContent poll, String option) {
        for (BucketInnerContent.PollOption o : poll.options) {
            if (o._id.equals(option)) {
                return o.votes;
            }
        }
        throw new AssertionError(option);
    }

    @Test
    public void theCommentsOfAPostOpenForThatPost() throws Exception {
        openTab();
        // The click on row 0's comment area opens CommentsActivity for c-social-1 with the
        // bucket's code and id and list position 0, and COMMENTS_OPENED_FROM must name the social
        // feed adapter.
        HomeTabs.row(feeds.rcv_list, 0).findViewById(R.id.ll_comment).performClick();

        Intent comments = shadowOf(home).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("c-social-1", comments.getStringExtra("CONTENT_ID"));
        assertEquals("social-life", comments.getStringExtra("BUCKET_CODE"));
        assertEquals("b-social-life", comments.getStringExtra("BUCKET_ID"));
        assertEquals(0, comments.getIntExtra("POSITION", -1));
        assertEquals("SocialFeedsBucketAdapter", Appconstants.COMMENTS_OPENED_FROM);
    }

    @Test
    public void aVideoPostPlaysInTheVideoPlayerAndAPhotoOpensInThePreview() throws Exception {
        openTab();
        // Row 2 is the video post c-social-3, which opens ExoplayerView with its URL and title;
        // row 0's image then opens PreviewActivity with the post as a parcel.
        HomeTabs.row(feeds.rcv_list, 2).findViewById(R.id.iv_play_video).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("VIDEO_URL").endsWith("/media/social-life/c-social-3.mp4"));
        assertEquals("Studio diaries", player.getStringExtra("VIDEO_NAME"));

        HomeTabs.row(feeds.rcv_list, 0).findViewById(R.id.iv_feedsimage).performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("c-social-1", ((BucketContentsData) preview.getParcelableExtra("DATA"))._id);
    }

    @Test
    public void aReportWithAReasonReachesTheBackend() throws Exception {
        openTab();
        HomeTabs.row(feeds.rcv_list, 0).findViewById(R.id.iv_option_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The report item is the popup's first item, fired through the listener the shadow
        // exposes; the first reason is then chosen before the positive button.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        Dialog reasons = ShadowDialog.getLatestDialog();
        RecyclerView list = reasons.findViewById(R.id.rv_utils_dialog_list);
        TestApp.run(1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_report_option).performClick();
        reasons.findViewById(R.id.btn_utils_dialog_positive).performClick();
        TestApp.run(1);

        assertTrue(TestApp.text(home).contains("Thank you. Our team will review this content."));
    }

    @Test
    public void aLinkToAPostOpensItsPreviewOnTheFeedTab() throws Exception {
        // The link names the social-life bucket and post c-social-5; home must land on pager item
        // 1 and show a NotificationPreviewDialog with that post.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class)
                .putExtra("deeplink", "social-life").putExtra("content_id", "c-social-5");
        home = HomeTabs.home(HomeTabs.FAN, link);
        TestApp.run(1);

        assertEquals(1, HomeScreen.getFragmentPager(home).viewPager.getCurrentItem());
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof NotificationPreviewDialog);
        assertTrue(preview.isShowing());
        assertTrue(TestApp.text(home).contains("Travel day"));
        assertEquals("NA", Appconstants.Field_Id);
    }

    @Test
    public void moreOnAPostsShareSheetHandsItsLinkToTheSystemShare() throws Exception {
        openTab();
        HomeTabs.row(feeds.rcv_list, 0).findViewById(R.id.llfooter).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TestApp.run(1);
        sheet.findViewById(R.id.ll_more).performClick();

        // The send Intent is not there at once after the click, so the test waits until one has
        // been started.
        HomeScreenTest.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared link must point at the local stub server and carry the post's content_id.
        assertTrue(link, link.startsWith("http://127.0.0.1:") && link.contains("content_id=c-social-1"));
    }
}
