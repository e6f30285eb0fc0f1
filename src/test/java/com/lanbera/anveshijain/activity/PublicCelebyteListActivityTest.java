package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.stub.server.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** All public greetings: the grid from the backend, and a greeting played from it. */
@RunWith(RobolectricTestRunner.class)
public class PublicCelebyteListActivityTest {

    @Before
    public void startServers() throws Exception {
        LocalServers.start();
    }

    @After
    public void stopServers() {
        LocalServers.stop();
    }

    @Test
    public void gridShowsThePublicGreetingsAndPlaysOne() throws Exception {
        ServicesFan.signIn(ServicesFan.POOR);
        PublicCelebyteListActivity grid = ServicesFan.open(PublicCelebyteListActivity.class);
        RecyclerView tiles = grid.findViewById(R.id.rv_celebytes);
        assertEquals(3, tiles.getAdapter().getItemCount());

        ServicesFan.row(tiles, 1).findViewById(R.id.iv_video_thumbnail).performClick();

        Intent player = shadowOf(grid).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("VIDEO_URL").endsWith("/media/greetings/pg-2.mp4"));
        assertEquals("Celebyte video", player.getStringExtra("VIDEO_NAME"));
    }
}
