/*
 * Tests the fan's greeting list against the seeded backend. A fan with many records is signed in
 * through ServicesFan, the screen is opened, and its rows, row clicks, filter menu and reused
 * thumbnails are checked. The static filter helper is also used by another list's tests and drives
 * the popup menu as a tap would. One test rewrites the seed before signing in, so the screen loads
 * the altered data.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.models.GreetingOrderDetail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** "My greetings": the fan's requests from the backend, their filter, and what a row opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoGreetingListActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void listShowsTheRequestsAndOpensAReceivedOneWithItsVideo() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        VideoGreetingListActivity list = ServicesFan.open(VideoGreetingListActivity.class);
        String shown = TestApp.text(list);
        // In the collected text each row reads order id, message and status on consecutive lines.
        // The first request is received and the second declined.
        assertTrue(shown, shown.contains("ORDER ID - pb-gr-1\nPlease wish my sister Tara a happy birthday!\nReceived"));
        assertTrue(shown, shown.contains("ORDER ID - pb-gr-2\nA wish for my parents on their anniversary.\nDeclined"));

        // Row 0 is the received greeting. Its thumbnail and the row itself open different screens.
        View received = ServicesFan.row(list.findViewById(R.id.rv_greetings), 0);
        received.findViewById(R.id.iv_video_thumbnail).performClick();
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), player.getComponent().getClassName());
        // Only the path suffix is checked, so the assertion does not depend on the media host.
        assertTrue(player.getStringExtra("VIDEO_URL").endsWith("/media/greetings/gr-1.mp4"));

        received.performClick();
        Intent order = shadowOf(list).getNextStartedActivity();
        assertEquals(GreetingOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The default of true makes this fail unless the extra is present and set to false.
        assertFalse(order.getBooleanExtra("show_info_section", true));
        GreetingOrderDetail detail = order.getParcelableExtra("data");
        assertEquals("pb-gr-1", detail.orderId);
        assertTrue(detail.downloadUrl.endsWith("/media/greetings/gr-1.mp4"));
        assertTrue(detail.thumbnailUrl.endsWith("/media/greetings/gr-1.jpg"));
    }

    /** Picks an entry of the screen's filter menu, as the greetings and private call lists show it. */
    static void filter(Activity list, int item) {
        // The popup is fetched as the latest one Robolectric recorded, so the icon must be clicked
        // first. Its listener is then called with the chosen menu item.
        list.findViewById(R.id.iv_filter).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // Callers read the adapter as soon as this returns, so the work the filter queues is run
        // here first.
        TestApp.run(2);
    }

    @Test
    public void filterAsksTheBackendForOneStatusAndSaysWhenThereIsNone() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        VideoGreetingListActivity list = ServicesFan.open(VideoGreetingListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_greetings);

        filter(list, R.id.menu_declined);
        // Declined leaves one of the fan's two requests.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(TestApp.text(list).contains("A wish for my parents on their anniversary."));

        filter(list, R.id.menu_pending);
        // Pending matches none, so the list is empty and the no-results view shows the pending
        // message instead.
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_results).getVisibility());
        assertTrue(TestApp.text(list).contains(list.getString(R.string.activity_video_greetings_list_msg_no_requests_pending)));
    }

    @Test
    public void aDeclinedRequestScrolledIntoViewShowsNoCoverOfAReceivedOne() throws Exception {
        // The seed must change before sign-in and opening, since the screen loads its data from
        // it.
        TestApp.reseed(seed -> {
            // The fan has five received greetings above the declined one.
            for (JsonElement fan : seed.getAsJsonArray("customers")) {
                if (fan.getAsJsonObject().get("email").getAsString().equals(ServicesFan.RICH)) {
                    JsonArray greetings = fan.getAsJsonObject().getAsJsonArray("greetings");
                    // Starting from the two entries the first test shows (received, declined),
                    // four copies of the first are appended. The declined one is then moved to the
                    // end: [r,d,r,r,r,r] becomes [r,r,r,r,r,d], so the declined row sits at
                    // position 5.
                    for (int i = 0; i < 4; i++) {
                        greetings.add(greetings.get(0).deepCopy());
                    }
                    greetings.add(greetings.remove(1));
                }
            }
        });
        ServicesFan.signIn(ServicesFan.RICH);
        RecyclerView rows = ServicesFan.open(VideoGreetingListActivity.class).findViewById(R.id.rv_greetings);
        // Scrolling down makes the list bind the declined row to a holder that may already have
        // shown a received thumbnail.
        rows.scrollBy(0, 1500);
        ImageView declined = rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_video_thumbnail);
        // A declined greeting has no video, so any drawable left here would be a cover carried
        // over from a received row.
        assertNull(declined.getDrawable());
    }
}
