/*
 * Robolectric tests that open the expanded sticker grid from two screens, tap its sixth sticker,
 * and then check the result through the backend's own API as well as through the app's state. The
 * first test signs in the RICH fan through ServicesFan, picks the direct line tab, and reads the
 * chat history of the room whose id the app stored in shared preferences. The second reaches a
 * reply screen by tapping the comment row that holds a known text, then reads that comment's
 * replies. Both call TestApp.run after each tap so that pending work finishes before views or the
 * backend are read.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.CommentsActivity;
import com.lanbera.anveshijain.activity.ReplyCommentsActivity;
import com.lanbera.anveshijain.activity.ServicesFan;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.CommentList;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** A page of the full sticker grid, under "more stickers" of the direct line tab and of the replies. */
@RunWith(RobolectricTestRunner.class)
public class FragmentStickersTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void aStickerTappedInTheDirectLinesGridIsSentForItsPrice() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        View tab = ServicesFan.tab(ServicesFan.home(), "directline", FragmentDirectLine.class).getView();
        TestApp.run(1);

        tab.findViewById(R.id.tv_stickers_more).performClick();
        TestApp.run(1);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_stickers_container).getVisibility());
        GridView grid = tab.findViewById(R.id.gv_gift_grid);
        // The grid holds six stickers, so position 5 is the last one, which is the st-6 image the
        // history check expects.
        assertEquals(6, grid.getAdapter().getCount());
        // No item view is passed; only the position and id of 5 reach the grid's click listener.
        grid.performItemClick(null, 5, 5);
        TestApp.run(2);

        // The room id is read with an empty default, so if the app never stored one, the history
        // query goes out with an empty id and the checks below fail.
        String roomId = PPSharedPreference.getInstance().getSharedPreferences().getString("room_id", "");
        List<BucketInnerContent> room = PostApiClient.get()
                .getChatHistory(roomId, Collections.singletonMap("page", "1")).execute().body().data.list;
        // The sent sticker must be the first entry of page 1. The message is passed as the failure
        // text so the URL that was actually sent shows up in the report.
        assertTrue(room.get(0).message, room.get(0).message.endsWith("/media/stickers/st-6.png"));
        assertEquals("gift", room.get(0).type);
        // The same figure is expected at the backend and in SingletonUserInfo, so the price has to
        // be taken off in both places.
        assertEquals("8980", ServicesFan.coins(token));
        assertEquals("8980", SingletonUserInfo.getInstance().getWalletBalance());
        // After a send the grid container must be hidden again, not just left open.
        assertEquals(View.GONE, tab.findViewById(R.id.rl_stickers_container).getVisibility());
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose whole text equals the
     * given string, trying children in index order. It returns null when nothing matches, and the
     * caller then fails on its first use of the row.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aStickerTappedInTheRepliesGridIsPaidAndPostedAsAReply() throws Exception {
        TestApp.signIn("sana@fans.example");
        // The balance is set directly to 150, so the final check of 130 means this sticker cost 20
        // coins.
        SingletonUserInfo.getInstance().setUpWalletBalance("150");
        // A bare activity serves as the launcher so that the intent CommentsActivity.launch starts
        // can be captured and opened by hand.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        CommentsActivity.launch(feed, "c-social-1", "social-life", "b-social-life", 3, "SocialFeedsBucketAdapter");
        CommentsActivity comments = TestApp.open(CommentsActivity.class, shadowOf(feed).getNextStartedActivity());
        TestApp.run(2);
        View row = withText(comments.findViewById(R.id.recycle_newsComment), "Early bird as always");
        // Climbs from the matched text view to the nearest ancestor that has a click listener,
        // because the text view alone does not open the replies. If no ancestor has one, the cast
        // or the null parent fails the test.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ReplyCommentsActivity replies = TestApp.open(ReplyCommentsActivity.class, shadowOf(comments).getNextStartedActivity());
        TestApp.run(2);

        replies.findViewById(R.id.tv_stickers_more).performClick();
        TestApp.run(1);
        GridView grid = replies.findViewById(R.id.gv_gift_grid);
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 5, 5);
        TestApp.run(2);

        CommentList reply = ApiClient.get().getReplyForNode("5cda8e156338905d962b9472", "android", "cm-2", 1, 50, "3.0.9")
                .execute().body().data.list.get(0);
        // Here a sticker reply is stored with type "stickers", while the direct line test expects
        // "gift" for the same sticker.
        assertEquals("stickers", reply.type);
        assertTrue(reply.comment, reply.comment.endsWith("media/stickers/st-6.png"));
        assertEquals("130", SingletonUserInfo.getInstance().getWalletBalance());
    }
}
