/*
 * One Robolectric test of PublicCelebyteListActivity for a fan signed in through ServicesFan as
 * POOR. It checks that the grid holds the three greetings from the backend and that tapping one
 * thumbnail starts ExoplayerView with that greeting's video URL and name.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** All public greetings: the grid from the backend, and a greeting played from it. */
@RunWith(RobolectricTestRunner.class)
public class PublicCelebyteListActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void gridShowsThePublicGreetingsAndPlaysOne() throws Exception {
        ServicesFan.signIn(ServicesFan.POOR);
        PublicCelebyteListActivity grid = ServicesFan.open(PublicCelebyteListActivity.class);
        RecyclerView tiles = grid.findViewById(R.id.rv_celebytes);
        assertEquals(3, tiles.getAdapter().getItemCount());

        // Tile 1 is the second greeting, so its video path ends in pg-2.mp4.
        ServicesFan.row(tiles, 1).findViewById(R.id.iv_video_thumbnail).performClick();

        Intent player = shadowOf(grid).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), player.getComponent().getClassName());
        // Only the end of the URL is checked, because the host and port belong to the local
        // server.
        assertTrue(player.getStringExtra("VIDEO_URL").endsWith("/media/greetings/pg-2.mp4"));
        assertEquals("Celebyte video", player.getStringExtra("VIDEO_NAME"));
    }
}
