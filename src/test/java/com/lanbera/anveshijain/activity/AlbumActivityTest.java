/*
 * Exercises a photo album screen built with the same extras the photos tab uses. Its list, backed
 * by ShutterUpAdapter, holds the three photos c-album-1-1 to c-album-1-3. Tapping a row's photo
 * opens a full-screen pager with a caption, a like control and a comment entry. The activity
 * controller is kept in a field so a test can pause and stop the album while the comments screen
 * runs, then restart and resume it. That lifecycle round trip is what makes the comment count
 * refresh.
 */
package com.lanbera.anveshijain.activity;

import static com.lanbera.anveshijain.activity.CommentsActivityTest.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.adapter.ShutterUpAdapter;
import com.lanbera.anveshijain.models.GetLikes;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A photo album: its photos, and the full-screen viewer with like and comment. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Set by openTourAlbum and reused by the comment test to drive the same album instance through
     * pause, stop, restart and resume.
     */
    private ActivityController<AlbumActivity> controller;

    /** Opens the album as the photos tab does when an album row is tapped. */
    private AlbumActivity openTourAlbum() {
        // PARENT_ID "c-album-1" selects the album whose photos are listed. COINS goes in as the
        // string "0", not an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("TITLE_ALBUM", "Tour album").putExtra("BUCKET_ID", "b-photos")
                .putExtra("BUCKET_CODE", "photos").putExtra("PARENT_ID", "c-album-1").putExtra("COINS", "0");
        // setup() takes the activity through create, start and resume. The run that follows lets
        // the photo list load before it is read.
        controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        TestApp.run(2);
        return controller.get();
    }

    /** Taps the photo of a row: it opens in the full-screen viewer. */
    private static void viewPhoto(AlbumActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rcv_list);
        // Scrolling first binds the row, so findViewHolderForAdapterPosition returns a holder
        // instead of null for a row not yet laid out.
        list.scrollToPosition(position);
        TestApp.run(1);
        ((ShutterUpAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position)).iv_country_photo.performClick();
        // Lets the viewer open and bind its caption and counts before the caller reads them.
        TestApp.run(1);
    }

    @Test
    public void listsThePhotosOfTheAlbum() {
        AlbumActivity activity = openTourAlbum();

        ShutterUpAdapter photos = (ShutterUpAdapter) ((RecyclerView) activity.findViewById(R.id.rcv_list)).getAdapter();
        // The adapter keeps the backend's order: position 0 is c-album-1-1 and position 2 is
        // c-album-1-3.
        assertEquals("c-album-1-1", photos.getItem(0)._id);
        assertEquals("c-album-1-3", photos.getItem(2)._id);
        String text = TestApp.text(activity);
        // The screen's text begins with the TITLE_ALBUM extra, and the rows show their own titles,
        // such as "Tour 1".
        assertTrue(text, text.startsWith("Tour album"));
        assertTrue(text, text.contains("Tour 1"));
    }

    @Test
    public void aOnePageAlbumListsJustItsPhotosWithNoLoadingRow() {
        AlbumActivity activity = openTourAlbum();
        RecyclerView list = activity.findViewById(R.id.rcv_list);
        // Scrolling to the last row is where a further page would be requested. With one page, the
        // count must stay at 3 and no loading row may be appended.
        list.scrollToPosition(2);
        TestApp.run(2);

        ShutterUpAdapter photos = (ShutterUpAdapter) list.getAdapter();
        assertEquals(3, photos.getItemCount());
        assertEquals("c-album-1-3", photos.getItem(2)._id);
    }

    @Test
    public void aPhotoOpensInTheViewerWhereTheSignedInFanLikesIt() throws Exception {
        TestApp.signIn("meera@fans.example");
        AlbumActivity activity = openTourAlbum();

        viewPhoto(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_vp_album).getVisibility());
        // Position 1 is the second photo, so its caption "City 2." shows.
        assertEquals("City 2.", ((TextView) activity.findViewById(R.id.tvImageCaption)).getText().toString());

        activity.findViewById(R.id.ll_like_album).performClick();
        TestApp.run(1);

        // The count text carries a trailing space, so "1 " is expected after one like.
        assertEquals("1 ", ((TextView) activity.findViewById(R.id.tvLikeCount)).getText().toString());
        // Checks the backend as well. The likes of c-album-1-2, the photo at position 1, fetched
        // as page 1 of up to 15, must hold exactly one entry, from the signed-in fan.
        GetLikes likes = ApiClient.get().getLikes("5cda8e156338905d962b9472", "android", "c-album-1-2", 1, 15, "3.0.9")
                .execute().body();
        assertEquals(1, likes.data.list.size());
        assertEquals("Meera", likes.data.list.get(0).customer.first_name);

        // Back while the viewer is open only hides it and leaves the album showing.
        activity.onBackPressed();
        assertEquals("back first closes the viewer", View.GONE, activity.findViewById(R.id.ll_vp_album).getVisibility());
    }

    @Test
    public void theViewerSwipesThroughThePhotosOfTheAlbum() {
        AlbumActivity activity = openTourAlbum();
        viewPhoto(activity, 0);

        ViewPager pager = activity.findViewById(R.id.vp_album);
        // Two single steps take the pager from 0 to 2, and the caption follows the current page to
        // "City 3.".
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        TestApp.run(1);

        assertEquals("City 3.", ((TextView) activity.findViewById(R.id.tvImageCaption)).getText().toString());
    }

    @Test
    public void aCommentWrittenFromTheViewerShowsInItsCountOnReturn() throws Exception {
        TestApp.signIn("meera@fans.example");
        AlbumActivity album = openTourAlbum();
        viewPhoto(album, 2);
        // trim() allows for padding in the count text, as with the like count.
        assertEquals("0", ((TextView) album.findViewById(R.id.tvCommentCount)).getText().toString().trim());

        album.findViewById(R.id.ll_comment_album).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        // The comments screen is opened for the viewed photo, which is position 2, c-album-1-3.
        assertEquals("c-album-1-3", next.getStringExtra("CONTENT_ID"));
        // The album is paused and stopped as it would be when covered, so its return path runs at
        // restart.
        controller.pause().stop();
        CommentsActivity comments = TestApp.open(CommentsActivity.class, next);
        TestApp.run(1);
        // Tapping the "Stunning" suggestion posts it as a comment; viewWithText comes from
        // CommentsActivityTest.
        viewWithText(comments.findViewById(R.id.rv_suggestions), "Stunning").performClick();
        TestApp.run(2);
        comments.onBackPressed();
        // Only after restart and resume does the album show the new count: 0 becomes 1.
        controller.restart().resume();

        assertEquals("1", ((TextView) album.findViewById(R.id.tvCommentCount)).getText().toString().trim());
    }
}
