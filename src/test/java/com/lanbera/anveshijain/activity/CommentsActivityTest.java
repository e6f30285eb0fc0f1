/*
 * Drives the comments screen under Robolectric against the local servers managed by the rule
 * below. Each test opens the screen through openComments, which starts it from a bare host
 * activity as a feed row would, then reads the rendered text or taps views. commentsAtBackend asks
 * the backend directly for the stored comments, so a test can confirm a post happened, or that the
 * count stayed at the two seeded comments when it must not. Sign-in and wallet balance live in
 * shared app state, so tests set them before calling openComments.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.Comment;
import com.lanbera.anveshijain.models.CommentList;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The comments screen of a content item: the paged list, text and sticker comments, the cache. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    /**
     * Wraps each test with the local servers that openComments, commentsAtBackend and
     * PostApiClient talk to; LocalServers.stop and start act on the same servers.
     */
    @Rule
    public final TestRule servers = TestApp.servers();

    /** Opens the screen the way a feed row does, through CommentsActivity.launch. */
    static <T extends Activity> T openComments(String contentId) {
        // A fully set-up bare Activity is the caller, and the intent that launch starts from it is
        // captured below.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        // The 3 is the caller's row position; after a comment is posted and back is pressed, it
        // reappears in Appconstants.POSITION_COMMENT_ADDED, as the suggestion test checks.
        CommentsActivity.launch(feed, contentId, "social-life", "b-social-life", 3, "SocialFeedsBucketAdapter");
        @SuppressWarnings("unchecked")
        T comments = (T) TestApp.open(CommentsActivity.class, shadowOf(feed).getNextStartedActivity());
        // Lets queued work and replies settle, so the first page of comments and the sticker strip
        // are in place before the caller reads the screen.
        TestApp.run(2);
        return comments;
    }

    /**
     * Reads page 1, up to 50 comments, straight from the backend without the screen; the tests
     * treat index 0 as the comment just posted.
     */
    static List<CommentList> commentsAtBackend(String contentId) throws Exception {
        Comment answer = ApiClient.get().getCommentsForNode("5cda8e156338905d962b9472", "android", contentId, 1, 50, "3.0.9")
                .execute().body();
        return answer.data.list;
    }

    /** The view showing exactly this text, or null. */
    static View viewWithText(View view, String text) {
        // Only an exact match of the whole text counts, so a label with extra words around it is
        // skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first search over the children in order; the first match wins, so with duplicate
        // labels the earliest in layout order is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches; callers then fail with a NullPointerException on
        // performClick.
        return null;
    }

    /**
     * The strip's view holder at that position must already be laid out, otherwise
     * findViewHolderForAdapterPosition returns null; the click goes to parentLayout inside the
     * row, not to the row itself.
     */
    static void tapUpfrontSticker(Activity activity, int position) {
        RecyclerView strip = activity.findViewById(R.id.rcv_upfront_sticker);
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.parentLayout).performClick();
        TestApp.run(2);
    }

    @Test
    public void listsTheCommentsOfTheItemWithTheirAuthorsAndReplyCounts() {
        CommentsActivity activity = openComments("c-social-1");

        String text = TestApp.text(activity);
        // Each comment renders as author, text and relative time on consecutive lines of the
        // screen text.
        assertTrue(text, text.contains("Riya\nBeautiful view!\n2 hours ago"));
        assertTrue(text, text.contains("2 Replies"));
        assertTrue(text, text.contains("Arjun\nEarly bird as always"));
        // An earlier index in the joined screen text means the comment is shown higher, so the
        // later seeded comment must come first.
        assertTrue("newest first", text.indexOf("Early bird") < text.indexOf("Beautiful view!"));
        assertFalse(text, text.contains("No comments yet"));
    }

    @Test
    public void anItemWithoutCommentsSaysSo() {
        String text = TestApp.text(openComments("c-photo-1"));
        assertTrue(text, text.contains("No comments yet. Be the first to comment."));
    }

    @Test
    public void theNextPageIsLoadedAtTheEndOfTheListUntilTheLastPage() throws Exception {
        // The token from signing in is used to post 12 comments through PostApiClient directly, so
        // the item has more than one page before the screen opens.
        String token = TestApp.signIn("sana@fans.example");
        for (int i = 1; i <= 12; i++) {
            Map<String, String> comment = new HashMap<>();
            comment.put("content_id", "c-photo-2");
            comment.put("comment", "Comment number " + i);
            comment.put("type", "text");
            PostApiClient.get().postComment(token, comment, "3.0.9").execute();
        }
        CommentsActivity activity = openComments("c-photo-2");
        RecyclerView list = activity.findViewById(R.id.recycle_newsComment);
        // Only a lower bound here; the exact total is checked once paging is done.
        assertTrue("the first page holds 5 comments", list.getAdapter().getItemCount() >= 5);

        // Four scrolls to the end: with pages of 5, the 12 comments need two more pages after the
        // first (5 + 5 + 2), and the extra scrolls show that paging stops at the last page without
        // adding rows.
        for (int i = 0; i < 4; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // The small scrollBy after scrollToPosition produces real scroll movement, so a scroll
            // listener sees the end of the list reached.
            list.scrollBy(0, 10);
            TestApp.run(2);
        }
        // Exactly 12 means every seeded comment was loaded once and no loading footer remains in
        // the adapter.
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void theLoadingFooterShowsProgressAndNoComment() {
        CommentsActivity activity = openComments("c-social-1");
        RecyclerView list = activity.findViewById(R.id.recycle_newsComment);

        // The footer is added straight on the adapter rather than by paging, to check its row on
        // its own.
        activity.chatAdapter.addLoadingFooter();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestApp.run(1);

        // Once the list has scrolled to it and laid it out, the footer is the last adapter
        // position.
        View footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        assertTrue(footer.findViewById(R.id.loadmore_progress).isShown());
        assertFalse(TestApp.text(activity).contains("Anonymous"));
    }

    @Test
    public void tappingASuggestionPostsItAsTheFansCommentOnTop() throws Exception {
        TestApp.signIn("riya@fans.example");
        CommentsActivity activity = openComments("c-social-1");

        // The suggestion is found by its label text, so the test does not depend on its position
        // in the strip.
        viewWithText(activity.findViewById(R.id.rv_suggestions), "Awesome!").performClick();
        TestApp.run(2);

        CommentList posted = commentsAtBackend("c-social-1").get(0);
        assertEquals("Awesome!", posted.comment);
        assertEquals("text", posted.type);
        assertEquals("Riya", posted.user.first_name);
        String text = TestApp.text(activity);
        // startsWith shows the new comment sits directly under the Comments heading, above the two
        // seeded ones.
        assertTrue(text, text.startsWith("Comments\nRiya\nAwesome!\njust now"));

        // Back finishes the screen and publishes the row position that openComments passed to
        // launch.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("the opener learns which row got a comment", 3, Appconstants.POSITION_COMMENT_ADDED);
    }

    @Test
    public void aGuestTappingASuggestionIsAskedToLogInAndNothingIsPosted() throws Exception {
        // No sign-in here, so the tap must stop at the login prompt.
        CommentsActivity activity = openComments("c-social-1");

        viewWithText(activity.findViewById(R.id.rv_suggestions), "Awesome!").performClick();
        TestApp.run(1);

        assertTrue(TestApp.text(activity).contains("[dialog]\nLogin required"));
        // Two is the seeded count for c-social-1, so an unchanged size proves nothing reached the
        // backend.
        assertEquals(2, commentsAtBackend("c-social-1").size());
    }

    @Test
    public void aPaidStickerIsPaidFromTheWalletAndPostedAsAStickerComment() throws Exception {
        TestApp.signIn("riya@fans.example");
        // Starts the wallet at 320; the first upfront sticker costs 5, giving the 315 checked
        // below.
        SingletonUserInfo.getInstance().setUpWalletBalance("320");
        CommentsActivity activity = openComments("c-social-1");

        tapUpfrontSticker(activity, 0);

        CommentList posted = commentsAtBackend("c-social-1").get(0);
        assertEquals("stickers", posted.type);
        assertTrue(posted.comment, posted.comment.endsWith("media/stickers/st-1.png"));
        assertEquals("the balance the backend reports after the 5-coin sticker", "315",
                SingletonUserInfo.getInstance().getWalletBalance());
        RecyclerView list = activity.findViewById(R.id.recycle_newsComment);
        // The two seeded comments plus the new sticker comment give 3 rows.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void theFullStickerGridSendsAStickerAndBackClosesTheGridFirst() throws Exception {
        TestApp.signIn("riya@fans.example");
        SingletonUserInfo.getInstance().setUpWalletBalance("320");
        CommentsActivity activity = openComments("c-social-1");

        // The more link opens the full sticker grid as a panel on the same screen.
        activity.findViewById(R.id.tv_stickers_more).performClick();
        TestApp.run(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gifts_like_comment).getVisibility());
        GridView grid = activity.findViewById(R.id.gv_gift_grid);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 5 picks the sixth and last sticker, st-6; the balance goes from 320 to 300, so
        // this sticker costs 20 coins.
        grid.performItemClick(null, 5, 5);
        TestApp.run(2);

        assertTrue(commentsAtBackend("c-social-1").get(0).comment.endsWith("media/stickers/st-6.png"));
        assertEquals("300", SingletonUserInfo.getInstance().getWalletBalance());
        // The first back only hides the open grid and the screen stays; the second back finishes
        // it.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.gifts_like_comment).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStickerCostingMoreThanTheBalanceAsksForARechargeAndPostsNothing() throws Exception {
        TestApp.signIn("kabir@fans.example");
        // A zero balance makes even the first upfront sticker unaffordable.
        SingletonUserInfo.getInstance().setUpWalletBalance("0");
        CommentsActivity activity = openComments("c-social-1");

        tapUpfrontSticker(activity, 0);

        assertTrue(TestApp.text(activity).contains("[dialog]\nNot Enough Coins"));
        // Still the two seeded comments, so the refused sticker was never posted.
        assertEquals(2, commentsAtBackend("c-social-1").size());
    }

    @Test
    public void offlineTheCommentsSeenBeforeAreShownFromTheCache() {
        // The first, online visit fills the cache; finishing it leaves only the cached copy for
        // the next visit.
        openComments("c-social-1").finish();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        CommentsActivity activity = openComments("c-social-1");

        String text = TestApp.text(activity);
        assertTrue(text, text.contains("Beautiful view!"));
        assertTrue(text, text.contains("Early bird as always"));
        // endsWith shows the offline message is the last text on screen, after the cached
        // comments.
        assertTrue(text, text.endsWith("Please check your Internet Connection"));
    }

    @Test
    public void whenTheStickersCannotBeLoadedATapRetriesThem() throws Exception {
        // The sticker list is a static field, so it is cleared to force a fresh fetch instead of
        // reusing stickers kept from an earlier test.
        CommentsActivity.goLiveGiftsItemList = null;
        // With the servers down, the sticker fetch fails and the retry label appears.
        LocalServers.stop();
        CommentsActivity activity = openComments("c-video-1");
        View retry = activity.findViewById(R.id.tv_delay);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The servers restart before the tap, so the retried fetch succeeds, the strip gets its
        // adapter and the label hides.
        LocalServers.start();
        retry.performClick();
        TestApp.run(3);

        assertNotNull(((RecyclerView) activity.findViewById(R.id.rcv_upfront_sticker)).getAdapter());
        assertEquals(View.GONE, retry.getVisibility());
    }
}
