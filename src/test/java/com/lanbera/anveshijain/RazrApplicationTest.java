/*
 * Checks that opening an activity writes a verbose MoEngage log line naming it. It raises
 * MoEngage's log settings, builds YouTubeActivity through setup, and scans Robolectric's captured
 * log for the MoEngage tag. The @After method sets the level to 2 and turns signed-build logging
 * off, because SdkConfig.getConfig() holds settings that outlive a single test.
 */
package com.lanbera.anveshijain;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.lanbera.anveshijain.activity.YouTubeActivity;
import com.moengage.core.SdkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The application reports each screen the fan comes to. */
@RunWith(RobolectricTestRunner.class)
public class RazrApplicationTest {

    @After
    public void quietMoEngage() {
        SdkConfig.getConfig().logLevel = 2;
        SdkConfig.getConfig().isLogEnabledForSignedBuild = false;
    }

    @Test
    public void aResumedScreenIsReportedByItsName() {
        SdkConfig.getConfig().logLevel = 5;
        SdkConfig.getConfig().isLogEnabledForSignedBuild = true;

        Robolectric.buildActivity(YouTubeActivity.class).setup();

        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoEngage")) {
            // The |= keeps the flag true once any item matches. An item counts only if it is
            // VERBOSE and names both the event and the activity.
            reported |= item.type == Log.VERBOSE && item.msg.contains("Activity Opened") && item.msg.contains("YouTubeActivity");
        }
        assertTrue(reported);
    }
}
