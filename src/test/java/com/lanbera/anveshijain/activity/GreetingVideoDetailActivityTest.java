/*
 * Builds the video page's intent by hand, with thumbnail, video and download addresses on the
 * local server plus an order id, then checks that play, download and help each start the right
 * activity or request with those values. Storage permission is granted first, so a single download
 * tap queues the request at once.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A received greeting's video page (nothing in the app starts it; opened with the extras its
 * launch() puts): play, download and help for the order.
 */
@RunWith(RobolectricTestRunner.class)
public class GreetingVideoDetailActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void receivedVideoPlaysDownloadsAndGetsHelpForItsOrder() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Media addresses come from the backend base with its api/1.0/ suffix replaced by the
        // greetings media path.
        String base = LocalServers.backend().getBaseUrl().replace("api/1.0/", "media/greetings/");
        GreetingVideoDetailActivity page = TestApp.open(GreetingVideoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GreetingVideoDetailActivity.class)
                        .putExtra("thumbnail_url", base + "gr-1.jpg").putExtra("video_url", base + "gr-1.mp4")
                        .putExtra("download_url", base + "gr-1.mp4").putExtra("order_id", "pb-gr-1"));

        page.findViewById(R.id.iv_play_icon).performClick();
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), player.getComponent().getClassName());
        // Play hands the video_url extra unchanged to the player as VIDEO_URL.
        assertEquals(base + "gr-1.mp4", player.getStringExtra("VIDEO_URL"));

        page.findViewById(R.id.ll_download).performClick();
        // This page's label reads Downloading, without the trailing dots the order page shows.
        assertEquals("Downloading", ((TextView) page.findViewById(R.id.tv_download)).getText().toString());
        DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        page.findViewById(R.id.ll_help).performClick();
        Intent help = shadowOf(page).getNextStartedActivity();
        assertEquals(HelpSupportActivity.class.getName(), help.getComponent().getClassName());
        // The order_id extra reaches the help screen as ORDER_ID.
        assertEquals("pb-gr-1", help.getStringExtra("ORDER_ID"));
    }
}
