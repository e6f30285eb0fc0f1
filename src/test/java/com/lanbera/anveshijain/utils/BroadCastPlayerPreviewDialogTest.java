/*
 * Plays album tracks through the app's own screens and checks the shared audio streamer, the
 * player dialog and the playback notification. A helper walks the real path: it opens the music
 * list with the extras the drawer uses, taps the first album and opens the detail screen from the
 * intent the list started. It then taps a track by its visible text and returns the dialog that
 * appears. The streamer is a process-wide singleton, so it is reset before each test to keep one
 * test's playback out of the next.
 */
package com.lanbera.anveshijain.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.PodcastDetailViewActivity;
import com.lanbera.anveshijain.activity.PodcastListActivity;
import com.lanbera.anveshijain.activity.ServicesFan;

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
import org.robolectric.util.ReflectionHelpers;

import dm.audiostreamer.AudioStreamingManager;

/** The music player of an album: a tapped track plays, pauses, skips, and stops with the app. */
@RunWith(RobolectricTestRunner.class)
public class BroadCastPlayerPreviewDialogTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Before
    public void setUp() throws Exception {
        // A new process has no player yet.
        ReflectionHelpers.setStaticField(AudioStreamingManager.class, "instance", null);
        // Each test starts signed in, before any screen is opened.
        ServicesFan.signIn(ServicesFan.RICH);
    }

    /**
     * Depth-first search from the given view for the first TextView whose whole text equals the
     * argument. Children are searched in index order and the first match wins; if nothing matches,
     * it returns null.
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

    private static void tap(Activity activity, String text) {
        View row = withText(activity.getWindow().getDecorView(), text);
        // The text usually sits on a child of the clickable row, so the walk climbs to the nearest
        // ancestor with a click listener. The text must be on screen and some ancestor must be
        // clickable, otherwise the walk fails.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Lets the work the click queued run before the caller looks at the result.
        TestApp.run(1);
    }

    /** Opens the first album from the music list as the drawer's music entry does, and plays a track. */
    private static Dialog play(String track) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PodcastListActivity.class)
                .putExtra("BUCKET_ID", "b-music").putExtra("BUCKET_TYPE", "music").putExtra("Album_Name", "Music");
        PodcastListActivity albums = TestApp.open(PodcastListActivity.class, intent);
        tap(albums, "First album");
        // The detail screen is opened with the exact intent the list started, so it gets the
        // extras the list put there.
        PodcastDetailViewActivity album = TestApp.open(PodcastDetailViewActivity.class, shadowOf(albums).getNextStartedActivity());
        tap(album, track);
        // The newest dialog is taken to be the player that the track tap opened.
        return ShadowDialog.getLatestDialog();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aTrackPlaysWithItsNotificationPausesAndSkipsToTheNext() {
        Dialog player = play("Track 1");
        AudioStreamingManager streaming = AudioStreamingManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(streaming.isPlaying());
        assertEquals("Track 1", streaming.getCurrentAudio().mediaName);
        assertEquals("03:30", ((TextView) player.findViewById(R.id.slidepanel_time_total)).getText().toString());
        // The first posted notification is taken to be the playback one, titled with the current
        // track.
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Track 1", shadowOf(shown).getContentTitle().toString());
        Intent reopens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PodcastDetailViewActivity.class.getName(), reopens.getComponent().getClassName());
        // The notification's intent carries the album title extra along with the album screen as
        // its target.
        assertEquals("the album it plays from", "First album", reopens.getStringExtra("TITLE_ALBUM"));

        // btn_play toggles playback: with a track playing, a click pauses it.
        player.findViewById(R.id.btn_play).performClick();
        TestApp.run(1);
        assertFalse(streaming.isPlaying());

        // Forward moves to the next track and resumes playback from the paused state, and the
        // dialog's title label follows the new track.
        player.findViewById(R.id.btn_forward).performClick();
        TestApp.run(1);
        assertTrue(streaming.isPlaying());
        assertEquals("Track 2", ((TextView) player.findViewById(R.id.text_songAlb)).getText().toString());
    }

    @Test
    public void closingTheHomeScreenStopsTheMusicAndDropsItsNotification() {
        // setup() takes HomeScreen through create, start and resume, and TestApp.run(2) lets its
        // queued work run before the music starts.
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class)).setup();
        TestApp.run(2);
        play("Track 2");
        AudioStreamingManager streaming = AudioStreamingManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(streaming.isPlaying());

        // Pausing, stopping and destroying the home screen in lifecycle order stops the streamer
        // and removes the notification, even though the music was started from other screens.
        home.pause().stop().destroy();
        TestApp.run(1);

        assertFalse(streaming.isPlaying());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }
}
