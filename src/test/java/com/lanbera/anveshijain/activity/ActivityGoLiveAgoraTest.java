/*
 * Each test signs a fan in through LiveFan, opens the viewer's live screen, and drives it by
 * clicks, looper time and direct calls on its RTC event handler. A second PubNub client, other, is
 * made before each test; it publishes onto the comment and gift channels and reads their history.
 * After each test the fan, when a test made one, is closed and other is destroyed. LiveFan.until
 * waits on conditions met by other threads, and TestApp.run advances the main looper.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanbera.anveshijain.AppRunner;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.fragment.FragmentGridGiftTwo;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.stub.server.LocalServers;
import com.pubnub.api.PubNub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The viewer's live screen: video, comments and gifts over the stand-in Agora, PubNub and backend. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGoLiveAgoraTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * The fan stays null until a test assigns it, hence the null check in tearDown.
     */
    private LiveFan fan;
    private PubNub other;

    @Before
    public void setUp() throws Exception {
        other = LiveFan.viewer("uid_other");
    }

    @After
    public void tearDown() {
        if (fan != null) {
            fan.close();
        }
        other.destroy();
    }

    /**
     * Builds a channel message with the key names the screen reads. The gift test reuses it,
     * removes userComment and adds gift keys.
     */
    private static Map<String, String> message(String name, String uid, String comment) {
        Map<String, String> map = new HashMap<>();
        map.put("userName", name);
        map.put("userUid", uid);
        map.put("userComment", comment);
        map.put("userProfilePic", "");
        map.put("userTimeStamp", "1");
        return map;
    }

    /**
     * Returns null for an absent key instead of throwing, so a missing field shows as an assertion
     * mismatch.
     */
    private static String field(JsonElement message, String name) {
        JsonObject object = message.getAsJsonObject();
        return object.has(name) ? object.get(name).getAsString() : null;
    }

    @Test
    public void buyCoinsShowsOnceTheAppHasFetchedItsConfigAndOpensTheCoinSheet() throws Exception {
        fan = new LiveFan("riya@fans.example");
        // Running the app from its launcher once, before the live screen opens, lets the app fetch
        // its config. Only then is tvGetCoins expected to be visible.
        AppRunner.run(1, activity -> { });
        ActivityGoLiveAgora live = fan.openLive();
        assertEquals(View.VISIBLE, live.tvGetCoins.getVisibility());

        live.tvGetCoins.performClick();
        assertEquals(DialogBuyCoins.class.getName(), HomeScreenTest.next(live));
    }

    @Test
    public void joinsTheShowWithTheGuidelinesAndTheLiveClock() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();
        // The clock text is read before three seconds of looper time. Afterwards some text must
        // contain 0:0, and the old text must no longer appear followed by a line break.
        String before = ((TextView) live.findViewById(R.id.tvLiveTime)).getText().toString();
        TestApp.run(3);

        String text = TestApp.text(live);
        assertFalse("the Agora join hides the connecting label", text.contains("Connecting..."));
        assertTrue(text, text.contains("Welcome to the live show!"));
        assertTrue(before + " then " + text, text.contains("0:0") && !text.contains(before + "\n"));
        assertEquals("320", ((TextView) live.findViewById(R.id.tvCoinsBalance)).getText().toString());
    }

    @Test
    public void aCommentShowsAtOnceAndReachesTheOtherViewers() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();

        ((TextView) live.findViewById(R.id.et_comment)).setText("What a voice!");
        live.findViewById(R.id.post_btn).performClick();
        TestApp.run(1);

        assertTrue(TestApp.text(live).contains("What a voice!"));
        assertEquals("", ((TextView) live.findViewById(R.id.et_comment)).getText().toString());
        // The history fills on another thread, so it is awaited. The size check then proves the
        // comment was published exactly once.
        assertTrue(LiveFan.until(() -> !LiveFan.history(other, LiveFan.COMMENTS).isEmpty()));
        List<JsonElement> channel = LiveFan.history(other, LiveFan.COMMENTS);
        assertEquals(1, channel.size());
        assertEquals("What a voice!", field(channel.get(0), "userComment"));
        assertEquals("Riya", field(channel.get(0), "userName"));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();

        ((TextView) live.findViewById(R.id.et_comment)).setText("   ");
        live.findViewById(R.id.post_btn).performClick();
        TestApp.run(1);

        assertTrue(TestApp.text(live).contains(live.getString(R.string.str_write_something)));
        assertTrue(LiveFan.history(other, LiveFan.COMMENTS).isEmpty());
    }

    @Test
    public void otherViewersCommentsArriveFromTheChannelButNotThisDevicesOwn() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();
        LiveFan.publish(other, LiveFan.COMMENTS, message("Arjun", "uid_other", "Hello from Pune"));
        // The second message carries this screen's own userUID. It must be dropped even though it
        // arrives on the channel.
        LiveFan.publish(other, LiveFan.COMMENTS, message("Riya", live.userUID, "Sent earlier from this phone"));

        assertTrue(LiveFan.until(() -> TestApp.text(live).contains("Hello from Pune")));
        // Four more seconds after the first message shows give the own-uid message time to arrive,
        // so its absence is not just lateness.
        TestApp.run(4);

        String text = TestApp.text(live);
        assertTrue(text, text.contains("Arjun") && text.contains("Hello from Pune"));
        assertFalse(text, text.contains("Sent earlier from this phone"));
    }

    @Test
    public void theHelloChipPostsAQuickComment() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();
        RecyclerView chips = live.findViewById(R.id.rcv_emoji_list);

        // The chip at position 0 must post Hello and hide the chip list.
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.run(1);

        assertEquals(View.GONE, chips.getVisibility());
        assertTrue(TestApp.text(live).contains("Hello"));
        assertTrue(LiveFan.until(() -> !LiveFan.history(other, LiveFan.COMMENTS).isEmpty()));
        assertEquals("Hello", field(LiveFan.history(other, LiveFan.COMMENTS).get(0), "userComment"));
    }

    private static GridView giftGrid(ActivityGoLiveAgora live) {
        live.findViewById(R.id.iv_gift_box).performClick();
        TestApp.run(1);
        // The gift panel's fragment must be the first fragment in the support fragment manager;
        // its mGridView is read directly.
        return ((FragmentGridGiftTwo) live.getSupportFragmentManager().getFragments().get(0)).mGridView;
    }

    private static void pick(GridView grid, int position) {
        // The grid must already be laid out so that getChildAt returns the cell at that position.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    @Test
    public void aGiftComboIsChargedOnceAndShownToTheOtherViewers() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();
        GridView grid = giftGrid(live);
        // Worked numbers: cell 0 costs 5 and quantity entry 2 is 10. The first send opens the
        // combo banner, and the second send adds to that combo. That makes 20 gifts at 5 each, 100
        // coins, so the balance goes from 320 to 220. The channel must carry one message with a
        // count of 20 and a cost of 100.
        assertEquals("5", ((TextView) grid.getChildAt(0).findViewById(R.id.item_grid_cost)).getText().toString());

        pick(grid, 0);
        live.findViewById(R.id.tv_count).performClick();
        ListView quantities = live.findViewById(R.id.list_combo_count);
        assertEquals(4, quantities.getCount());
        // With a null view, position 2 selects the third of the four quantities.
        quantities.performItemClick(null, 2, 2);
        assertEquals("10", ((TextView) live.findViewById(R.id.tv_count)).getText().toString());
        live.findViewById(R.id.tv_send_gifts).performClick();
        assertTrue(LiveFan.until(() -> live.findViewById(R.id.relative_gift_combo).getVisibility() == View.VISIBLE));
        live.findViewById(R.id.tv_send_gifts).performClick();
        // The screen subtracts at once. The test then waits for fan.coins() to match. After one
        // more second the screen must still show 220, so a later refresh neither undoes nor
        // doubles the charge.
        assertEquals("the balance drops on screen at once", "220", ((TextView) live.findViewById(R.id.tvCoinsBalance)).getText().toString());
        assertTrue(LiveFan.until(() -> "220".equals(fan.coins())));
        TestApp.run(1);

        assertEquals("220", ((TextView) live.findViewById(R.id.tvCoinsBalance)).getText().toString());
        List<JsonElement> gifts = LiveFan.history(other, LiveFan.GIFTS);
        assertEquals(1, gifts.size());
        assertEquals("20", field(gifts.get(0), "giftComboCount"));
        assertEquals("100", field(gifts.get(0), "giftCost"));
    }

    @Test
    public void withTooFewCoinsTheGiftIsNotSentAndARechargeIsOffered() throws Exception {
        // This fan must end with 40 coins, and cell 3 must be refused for this fan's balance.
        fan = new LiveFan("arjun@fans.example");
        ActivityGoLiveAgora live = fan.openLive();
        GridView grid = giftGrid(live);

        pick(grid, 3);
        live.findViewById(R.id.tv_send_gifts).performClick();
        TestApp.run(4);

        assertTrue(TestApp.text(live).contains("Not Enough Coins"));
        assertEquals("40", fan.coins());
        assertTrue(LiveFan.history(other, LiveFan.GIFTS).isEmpty());
    }

    @Test
    public void anotherViewersGiftShowsInTheSecondBanner() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();
        Map<String, String> gift = message("Arjun", "uid_other", null);
        gift.remove("userComment");
        // The image URL is the backend's base URL with its api/1.0/ tail swapped for a media path,
        // so the local server serves the image.
        gift.put("giftUrl", LocalServers.backend().getBaseUrl().replace("api/1.0/", "media/gifts/g-2.png"));
        gift.put("giftComboCount", "5");
        gift.put("giftComboName", "5 ");
        gift.put("giftCost", "50");

        LiveFan.publish(other, LiveFan.GIFTS, gift);

        View banner = live.findViewById(R.id.relative_gift_combo_two);
        assertTrue(LiveFan.until(() -> banner.getVisibility() == View.VISIBLE));
        assertEquals("Arjun", ((TextView) live.findViewById(R.id.txtGiftUserName_two)).getText().toString());
        // The expected text keeps two trailing spaces, so trimming anywhere on the way to this
        // banner would fail here.
        assertEquals("x5  ", ((TextView) live.findViewById(R.id.tv_combo_name_two)).getText().toString());
    }

    @Test
    public void theArtistsVideoShowsAndItsPauseIsAnnounced() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();

        // The handler is called directly on the test thread, and the looper run then lets posted
        // UI work happen. One decoded first frame must add exactly one view to the remote
        // container.
        live.mRtcEventHandler.onFirstRemoteVideoDecoded(1, 360, 640, 0);
        TestApp.run(2);
        assertEquals(1, ((FrameLayout) live.findViewById(R.id.remote_video_view_container)).getChildCount());

        // Muting must show the paused notice, and unmuting the same uid must remove it again.
        live.mRtcEventHandler.onUserMuteVideo(1, true);
        TestApp.run(1);
        assertTrue(TestApp.text(live).contains("Live streaming is paused"));
        live.mRtcEventHandler.onUserMuteVideo(1, false);
        TestApp.run(1);
        assertFalse(TestApp.text(live).contains("Live streaming is paused"));
    }

    @Test
    public void whenTheArtistLeavesTheLiveEndedScreenOpens() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();

        // When uid 1 goes offline, the screen must finish and start ActivityLiveEnded with the
        // event under the Object extra. It must also store 0 as user_live_consume_time; the
        // default of -1 tells an absent key apart from 0.
        live.mRtcEventHandler.onUserOffline(1, 0);
        TestApp.run(1);

        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(ActivityLiveEnded.class.getName(), next.getComponent().getClassName());
        assertEquals("ev-1", ((BucketInnerContent) next.getParcelableExtra("Object"))._id);
        assertTrue(live.isFinishing());
        assertEquals(0, PPSharedPreference.getInstance().getSharedPreferences().getLong("user_live_consume_time", -1));
    }

    @Test
    public void withoutCameraAndStoragePermissionTheScreenCloses() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();

        // Only the second result is denied, and that alone must show Need permissions and finish
        // the screen.
        live.onRequestPermissionsResult(ActivityGoLiveAgora.PERMISSION_REQ_ID, ActivityGoLiveAgora.REQUESTED_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        TestApp.run(1);

        assertTrue(TestApp.text(live).contains("Need permissions"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void theCoinBalanceOpensTheCoinStore() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();

        live.findViewById(R.id.linear_coin).performClick();

        assertEquals(ActivityPurchaseCoins.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheQuantityListThenTheGiftPanelBeforeLeaving() throws Exception {
        fan = new LiveFan("riya@fans.example");
        ActivityGoLiveAgora live = fan.openLive();
        pick(giftGrid(live), 0);
        // The arrow-down tap opens the quantity list. The three backs then close the quantity
        // list, then the gift panel, and only the third finishes the screen.
        live.findViewById(R.id.iv_arrow_down).performClick();

        live.onBackPressed();
        assertEquals(View.GONE, live.findViewById(R.id.relative_list_count).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.gifts).getVisibility());
        live.onBackPressed();
        assertEquals(View.GONE, live.findViewById(R.id.gifts).getVisibility());
        assertFalse(live.isFinishing());
        live.onBackPressed();
        assertTrue(live.isFinishing());
    }

    @Test
    public void turningThePhoneWithTheGiftPanelOpenKeepsTheLiveScreen() throws Exception {
        fan = new LiveFan("riya@fans.example");
        // Camera and storage are granted first so that the screen does not close for permissions.
        // The event is passed as a Parcelable extra under CONTENT_OBJ.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ActivityGoLiveAgora> live = Robolectric.buildActivity(ActivityGoLiveAgora.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityGoLiveAgora.class).putExtra("CONTENT_OBJ", (Parcelable) fan.event)).setup();
        TestApp.run(2);
        giftGrid(live.get());

        // recreate runs the configuration change path. The new activity must not finish, and the
        // gift fragment must come back first in the fragment manager.
        live.recreate();
        TestApp.run(2);

        assertFalse(live.get().isFinishing());
        assertTrue(live.get().getSupportFragmentManager().getFragments().get(0) instanceof FragmentGridGiftTwo);
        // This test built the activity itself rather than through openLive, so it takes the
        // activity through the rest of its lifecycle here.
        live.pause().stop().destroy();
    }
}
