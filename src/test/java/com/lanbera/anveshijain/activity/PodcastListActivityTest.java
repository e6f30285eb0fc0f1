/*
 * Robolectric tests of the music screens: PodcastListActivity opened with the music bucket's
 * extras, then PodcastDetailViewActivity for one album. Rows are found by their text through
 * CommentsActivityTest.viewWithText and tapped with tapRowWithText. Each started intent is read
 * from the shadow and opened with TestApp.open. Dialogs are read with
 * ShadowDialog.getLatestDialog. The last test sets the static Appconstants.Field_Id before the
 * list opens, to drive the notification preview.
 */
package com.lanbera.anveshijain.activity;

import static com.lanbera.anveshijain.activity.CommentsActivityTest.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.utils.BroadCastPlayerPreviewDialog;
import com.lanbera.anveshijain.utils.NotificationPreviewDialog;
import com.lanbera.anveshijain.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Music: the albums of the music bucket, one album's tracks, and playing a track. */
@RunWith(RobolectricTestRunner.class)
public class PodcastListActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /** Opens the album list as the home drawer's "music" entry does. */
    private static PodcastListActivity openMusic() {
        // BUCKET_ID, BUCKET_TYPE and Album_Name are the extras the list needs; "Music" is the
        // title the first test expects at the top of the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PodcastListActivity.class)
                .putExtra("BUCKET_ID", "b-music").putExtra("BUCKET_TYPE", "music").putExtra("Album_Name", "Music");
        return TestApp.open(PodcastListActivity.class, intent);
    }

    /**
     * Climbs from the view that shows the text to the first view, starting with that view itself,
     * that has a click listener, because the listener may sit on a row container rather than on
     * the text.
     */
    private static void tapRowWithText(View list, String text) {
        View row = viewWithText(list, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void listsTheAlbumsOfTheMusicBucket() {
        PodcastListActivity activity = openMusic();

        String text = TestApp.text(activity);
        assertTrue(text, text.startsWith("Music"));
        assertTrue(text, text.contains("First album"));
        assertTrue(text, text.contains("Unplugged"));
        // The album list shows albums only; track names appear only after an album is opened.
        assertTrue("no track of an album is listed here: " + text, !text.contains("Track 1"));
    }

    @Test
    public void anAlbumOpensWithItsTracksAndATrackPlaysInThePlayer() {
        PodcastListActivity list = openMusic();
        tapRowWithText(list.findViewById(R.id.rcv_list), "Unplugged");

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PodcastDetailViewActivity.class.getName(), next.getComponent().getClassName());
        // PARENT_ID carries the album's content id, which is c-music-2 for Unplugged.
        assertEquals("c-music-2", next.getStringExtra("PARENT_ID"));
        PodcastDetailViewActivity album = TestApp.open(PodcastDetailViewActivity.class, next);
        RecyclerView tracks = album.findViewById(R.id.rv_podcast_tracks);
        String text = TestApp.text(album);
        assertTrue(text, text.contains("Unplugged"));
        assertTrue(text, text.contains("Track 1"));
        assertEquals(3, tracks.getAdapter().getItemCount());

        tapRowWithText(tracks, "Track 2");
        // TestApp.run is called after the tap and before the dialog is read.
        TestApp.run(1);

        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player instanceof BroadCastPlayerPreviewDialog);
        assertTrue(player.isShowing());
        text = TestApp.text(album);
        // The dump of the album screen includes the open player dialog's text, here the album line
        // followed by the track title.
        assertTrue(text, text.contains("From Unplugged.\nTrack 2"));
    }

    @Test
    public void openedAfterANotificationItPreviewsTheNotifiedContentOnce() {
        // Field_Id is static state shared with the activity. Setting it to a content id before
        // opening makes the list show a NotificationPreviewDialog, and the activity resets it to
        // "NA" so the preview is not repeated.
        Appconstants.Field_Id = "c-social-1";
        PodcastListActivity activity = openMusic();

        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof NotificationPreviewDialog);
        assertTrue(preview.isShowing());
        assertEquals("NA", Appconstants.Field_Id);
        String text = TestApp.text(activity);
        assertTrue(text, text.contains("First album"));
        // Only the text after the [dialog] marker is searched, so Morning run must come from the
        // preview and not from the list behind it.
        assertTrue(text, text.substring(text.indexOf("[dialog]")).contains("Morning run"));
    }
}
