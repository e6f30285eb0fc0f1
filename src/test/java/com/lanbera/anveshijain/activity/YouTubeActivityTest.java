/*
 * Opens YouTubeActivity directly with a video id and a title as intent extras and checks that,
 * with no YouTube service available, the fan gets a toast saying the player failed to initialize.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lanbera.anveshijain.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The YouTube player screen; here the YouTube service is missing, as on a device without it. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeActivityTest {

    @Test
    public void withoutTheYouTubeServiceTheFanIsToldThePlayerFailed() {
        TestApp.open(YouTubeActivity.class, new Intent(RuntimeEnvironment.getApplication(), YouTubeActivity.class)
                .putExtra("embed", "dQw4w9WgXcQ").putExtra("VIDEO_NAME", "Title track"));

        // The exact text of the latest toast is compared, so changing the activity's failure
        // message breaks this test.
        assertEquals("Failed to initialize.", ShadowToast.getTextOfLatestToast());
    }
}
