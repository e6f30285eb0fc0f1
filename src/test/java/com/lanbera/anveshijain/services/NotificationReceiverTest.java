/*
 * Drives the reminder receiver twice with a stored visit flag set. The first delivery must clear
 * the flag and post nothing; the second must post a notification whose tap opens the splash screen
 * as an activity. The two deliveries share state only through that flag in the app's shared
 * preferences.
 */
package com.lanbera.anveshijain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanbera.anveshijain.activity.SplashActivity;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "come back" reminder: skipped once after a visit, otherwise a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Test
    public void theReminderIsSkippedOnceAfterAVisitAndThenOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // apply() updates the in-memory preferences at once, so the receiver reads the flag
        // straight away.
        PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("last_visit_time", true).apply();

        new NotificationReceiver().onReceive(app, new Intent());
        assertEquals(0, shadowOf(manager).size());
        // The default passed here is true, so this passes only if the receiver wrote false, not if
        // it merely removed the key.
        assertFalse(PPSharedPreference.getInstance().getSharedPreferences().getBoolean("last_visit_time", true));

        new NotificationReceiver().onReceive(app, new Intent());
        // Looked up by the receiver's own notification id, so a notification posted under any
        // other id is not found here.
        Notification reminder = shadowOf(manager).getNotification(NotificationReceiver.NOTIFICATION_ID);
        assertEquals("Star Club", shadowOf(reminder).getContentTitle());
        // getSavedIntent reads the intent wrapped in the content PendingIntent, and that intent
        // must name the splash activity.
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(shadowOf(reminder.contentIntent).isActivityIntent());
    }
}
