/*
 * Robolectric tests of the Photos bucket tab: the home activity, the tab's list and its
 * ShutterUpAdapter are fetched once per test in openPhotosTab. Opening a photo or an album is
 * checked through the Intent the home activity starts next, read with next(). Taps on a photo's
 * cover go through tap(), which sends a down/up touch pair and then advances the main looper by
 * 100 ms. That way a single tap that opens and the double tap that likes are both driven by touch
 * events, while the paid lock takes a plain performClick.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.AlbumActivity;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.PreviewActivity;
import com.lanbera.anveshijain.adapter.ShutterUpAdapter;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A photo bucket tab (Photos): photos page by page, the photo viewer, albums, unlocking, double-tap like. */
@RunWith(RobolectricTestRunner.class)
public class FragmentShutterUpTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private HomeScreen home;
    private RecyclerView list;
    private ShutterUpAdapter adapter;

    @Before
    public void openPhotosTab() throws Exception {
        home = HomeTabs.home(HomeTabs.FAN);
        FragmentShutterUp photos = HomeTabs.tab(home, "photos");
        list = photos.getView().findViewById(R.id.rcv_list);
        adapter = (ShutterUpAdapter) list.getAdapter();
    }

    /**
     * Consumes one started Intent from the home activity's shadow per call.
     */
    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void showsFivePhotosThenTheLastPageAtTheEndOfTheList() {
        assertEquals("five photos and the loading row of the next page", 6, adapter.getItemCount());
        assertTrue(TestApp.text(home).contains("Red carpet"));

        // The first long scroll reaches the loading row and loads page two; scrolling back 10
        // pixels and down again reaches the end once more after the last page.
        list.scrollBy(0, 100_000);
        TestApp.run(2);
        list.scrollBy(0, -10);
        list.scrollBy(0, 100_000);
        TestApp.run(2);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i)._id);
        }
        // Six ids and no null loading row means the second page was the last, and the order puts
        // the album at index 2 and c-photo-3 at index 3.
        assertEquals(Arrays.asList("c-photo-1", "c-photo-2", "c-album-1", "c-photo-3", "c-photo-4", "c-photo-5"), ids);
    }

    @Test
    public void aPhotoOpensInThePhotoViewer() {
        // Row 0 is c-photo-1; the tap goes through touch events on the cover layout, and the
        // looper run lets the opening happen before the Intent is read.
        tap(HomeTabs.row(list, 0).findViewById(R.id.layout_double_tap_like));
        TestApp.run(1);

        Intent preview = next();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("c-photo-1", ((BucketContentsData) preview.getParcelableExtra("DATA"))._id);
    }

    @Test
    public void anAlbumOpensItsOwnList() {
        // Row 2 is the album, which opens AlbumActivity with its title, its own id as parent and
        // the bucket's id and code.
        tap(HomeTabs.row(list, 2).findViewById(R.id.layout_double_tap_like));
        TestApp.run(1);

        Intent album = next();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Tour album", album.getStringExtra("TITLE_ALBUM"));
        assertEquals("c-album-1", album.getStringExtra("PARENT_ID"));
        assertEquals("b-photos", album.getStringExtra("BUCKET_ID"));
        assertEquals("photos", album.getStringExtra("BUCKET_CODE"));
    }

    @Test
    public void aPaidPhotoIsUnlockedWithCoinsAndThenOpens() {
        // Row 3 is the paid photo; its lock is clicked directly, and that opens the unlock offer.
        HomeTabs.row(list, 3).findViewById(R.id.relative_paid_lock).performClick();
        TestApp.run(1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Unlock Premium: cover shoot",
                ((TextView) offer.findViewById(R.id.tv_utils_dialog_title)).getText().toString());

        offer.findViewById(R.id.btn_utils_dialog_positive).performClick();
        TestApp.run(2);
        assertEquals("false", adapter.getItem(3).locked);

        // Once unlocked, a tap on the same row's cover must open PreviewActivity.
        tap(HomeTabs.row(list, 3).findViewById(R.id.layout_double_tap_like));
        TestApp.run(1);
        assertEquals(PreviewActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aDoubleTapOnAPhotoLikesIt() throws Exception {
        View cover = HomeTabs.row(list, 0).findViewById(R.id.layout_double_tap_like);
        int before = HomeTabs.content("c-photo-1").stats.likes;
        // Two taps 100 ms apart form the double tap, and the like count for c-photo-1 must rise by
        // exactly one at the backend and in the row's text.
        tap(cover);
        tap(cover);
        TestApp.run(1);

        assertEquals(before + 1, HomeTabs.content("c-photo-1").stats.likes);
        assertEquals(String.valueOf(before + 1),
                ((TextView) HomeTabs.row(list, 0).findViewById(R.id.tvLikesCount)).getText().toString());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one downTime; the up follows 20 ms later at the same point (10, 10).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling the main looper 100 ms lets posted tap handling run before the next call, which
        // also spaces the two taps of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
