package com.lanbera.anveshijain.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.SplashActivity;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;

public class NotificationReceiver extends BroadcastReceiver {

    public static final int NOTIFICATION_ID = 3;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        // The "last_visit_time" flag swallows exactly one broadcast. When set, it is cleared and
        // nothing is shown, and the next broadcast notifies.
        if (PPSharedPreference.getInstance().getSharedPreferences().getBoolean("last_visit_time", false)) {
            PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("last_visit_time", false).apply();
        } else {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification.Builder builder = new Notification.Builder(mContext);
            String title = "Star Club";
            builder.setContentTitle(title);
            builder.setContentText("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            Intent notificationIntent = new Intent(mContext, SplashActivity.class);
            // Request code 2 (NOTIFICATION_ID - 1) with FLAG_UPDATE_CURRENT reuses the same
            // PendingIntent each time. The fixed notification id 3 means a new notification
            // replaces the one already shown.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID - 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setSound(soundUri);
            // Pattern: wait 1000 ms, then vibrate for 1000 ms.
            builder.setVibrate(new long[]{1000, 1000});

            builder.setContentIntent(resultPendingIntent);
            Notification notification = builder.build();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
}
