/*
 * Opens LiveRoomActivity with the messaging customer id blanked and checks that the failed login
 * is shown as a toast and that the video call button stays disabled.
 */
package com.lanbera.anveshijain.livestreaming.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.HomeScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The live room's call button, which waits for the login to Agora's messaging. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void withoutTheLiveKeysTheCallLoginFailsVisiblyAndTheCallButtonStaysOff() throws Exception {
        TestApp.signIn("riya@fans.example");
        // RTM_CUSTOMER_ID is static and is blanked before the activity opens, which is how this
        // test removes the live keys.
        HomeScreen.RTM_CUSTOMER_ID = "";

        LiveRoomActivity room = TestApp.open(LiveRoomActivity.class, new Intent());

        String told = ShadowToast.getTextOfLatestToast();
        // The toast text doubles as the assertion message, so a different or missing toast shows
        // up in the failure report.
        assertTrue(told, told != null && told.startsWith("login failed"));
        assertFalse(LiveRoomActivity.getVideoCallButton(room).isEnabled());
    }
}
