/*
 * Robolectric tests of ReplyCommentsActivity, opened by tapping a comment's row on the comments
 * screen of c-social-1 through CommentsActivityTest helpers. repliesAtBackend reads the replies of
 * one comment straight from the API, so each test can check both the screen and what the backend
 * stored. The tests cover a guest, text suggestions and a paid sticker paid from the wallet
 * balance held in SingletonUserInfo.
 */
package com.lanbera.anveshijain.activity;

import static com.lanbera.anveshijain.activity.CommentsActivityTest.openComments;
import static com.lanbera.anveshijain.activity.CommentsActivityTest.tapUpfrontSticker;
import static com.lanbera.anveshijain.activity.CommentsActivityTest.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.CommentList;
import com.lanbera.anveshijain.retrofit.ApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The replies to one comment, opened from its row on the comments screen. */
@RunWith(RobolectricTestRunner.class)
public class ReplyCommentsActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /** Taps the row of the comment with this text on the comments screen of c-social-1. */
    private ReplyCommentsActivity openRepliesOf(String commentText) {
        // Opens the comments screen with CommentsActivityTest.openComments and finds the row that
        // shows the given comment text.
        CommentsActivity comments = openComments("c-social-1");
        View row = viewWithText(comments.findViewById(R.id.recycle_newsComment), commentText);
        // Climbs to the first view, starting with the text view, that has a click listener,
        // because the row container may carry the click rather than the text.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(comments).getNextStartedActivity();
        assertEquals(ReplyCommentsActivity.class.getName(), next.getComponent().getClassName());
        ReplyCommentsActivity replies = TestApp.open(ReplyCommentsActivity.class, next);
        // TestApp.run is called after opening and before the replies screen is returned.
        TestApp.run(2);
        return replies;
    }

    /**
     * Reads page 1 with a page size of 50, enough for every reply these tests create or expect.
     */
    private static List<CommentList> repliesAtBackend(String parentId) throws Exception {
        return ApiClient.get().getReplyForNode("5cda8e156338905d962b9472", "android", parentId, 1, 50, "3.0.9")
                .execute().body().data.list;
    }

    @Test
    public void showsTheCommentAndItsTextAndStickerReplies() {
        ReplyCommentsActivity activity = openRepliesOf("Beautiful view!");
        RecyclerView list = activity.findViewById(R.id.recycle_newsComment);

        String text = TestApp.text(activity);
        // The parent comment heads the screen with its author, text and age on consecutive lines.
        assertTrue(text, text.contains("Riya\nBeautiful view!\n2 hours ago"));
        assertTrue("the newest reply, a sticker: " + text, text.contains("Meera\n1 hour ago"));
        // Two replies; the second is checked only after scrolling it into view.
        assertEquals(2, list.getAdapter().getItemCount());
        // The text dump shows only bound rows, so the list is scrolled to position 1 and
        // TestApp.run is called before Sana's reply can be read.
        list.scrollToPosition(1);
        TestApp.run(1);
        text = TestApp.text(activity);
        assertTrue(text, text.contains("Sana\nSo true"));
    }

    @Test
    public void aCommentWithoutRepliesSaysSo() {
        String text = TestApp.text(openRepliesOf("Early bird as always"));
        assertTrue(text, text.contains("Arjun\nEarly bird as always"));
        assertTrue(text, text.contains("No replies yet"));
    }

    @Test
    public void tappingASuggestionRepliesToTheComment() throws Exception {
        // Signed in as kabir, so the suggestion below is posted rather than met with the login
        // dialog of the last test.
        TestApp.signIn("kabir@fans.example");
        ReplyCommentsActivity activity = openRepliesOf("Early bird as always");

        viewWithText(activity.findViewById(R.id.rv_suggestions), "Big fan").performClick();
        TestApp.run(2);

        List<CommentList> replies = repliesAtBackend("cm-2");
        // Exactly one reply, since cm-2 starts with none, as the no-replies test shows.
        assertEquals(1, replies.size());
        assertEquals("Big fan", replies.get(0).comment);
        assertEquals("Kabir", replies.get(0).user.first_name);
        String text = TestApp.text(activity);
        // The new reply shows with the signed-in fan's name and an age of one second.
        assertTrue(text, text.contains("Kabir\nBig fan\n1 second ago"));
    }

    @Test
    public void aPaidStickerReplyIsPaidFromTheWallet() throws Exception {
        TestApp.signIn("sana@fans.example");
        // The wallet is set to 150 before the screen opens, so the sticker's cost can be read from
        // the balance afterwards.
        SingletonUserInfo.getInstance().setUpWalletBalance("150");
        ReplyCommentsActivity activity = openRepliesOf("Early bird as always");

        // Taps sticker 2 through CommentsActivityTest.tapUpfrontSticker, the same helper the
        // comments screen tests use.
        tapUpfrontSticker(activity, 2);

        CommentList reply = repliesAtBackend("cm-2").get(0);
        assertEquals("stickers", reply.type);
        assertTrue(reply.comment, reply.comment.endsWith("media/stickers/st-3.png"));
        // The balance drops from 150 to 140, a cost of 10 coins for this sticker.
        assertEquals("140", SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void aGuestIsAskedToLogInBeforeReplying() throws Exception {
        ReplyCommentsActivity activity = openRepliesOf("Early bird as always");

        viewWithText(activity.findViewById(R.id.rv_suggestions), "Big fan").performClick();
        TestApp.run(1);

        // A guest gets a Login required dialog instead of a posted reply.
        assertTrue(TestApp.text(activity).contains("[dialog]\nLogin required"));
        // The backend still holds no reply under cm-2.
        assertEquals(0, repliesAtBackend("cm-2").size());
    }
}
