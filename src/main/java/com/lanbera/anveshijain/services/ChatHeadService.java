/*
 * Shows a floating chat-head icon through FloatingViewManager, and tapping the icon reopens
 * ActivityGoLiveAgora. Dropping it on the trash target calls onFinishFloatingView, which stops the
 * service; onDestroy then removes the views and cancels the notification with id 1.
 * mFloatingViewManager doubles as the "already shown" flag, so destroy must null it before a later
 * start can rebuild the icon. On Android O and later the service also runs in the foreground.
 */
package com.lanbera.anveshijain.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.ActivityGoLiveAgora;
import com.lanbera.anveshijain.utils.MoEngageUtil;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

public class ChatHeadService extends Service implements FloatingViewListener {

    public static final String TAG = ChatHeadService.class.getSimpleName();
    public FloatingViewManager mFloatingViewManager;
    public static final int NOTIFICATION_ID = 9083150;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A repeat start while the icon exists returns at once, so a second icon is never added.
        if (mFloatingViewManager != null) {
            return START_STICKY;
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);

        LayoutInflater inflater = LayoutInflater.from(this);
        ImageView iconView = (ImageView) inflater.inflate(R.layout.widget_chathead, null, false);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoEngageUtil.actionClicked("Live_ChatHead");
                Intent intent = new Intent(ChatHeadService.this, ActivityGoLiveAgora.class);
                // CLEAR_TOP reuses an existing ActivityGoLiveAgora by finishing the activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is required to start an activity from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mFloatingViewManager = new FloatingViewManager(this, this);
        mFloatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
        mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);

        final FloatingViewManager.Options options = new FloatingViewManager.Options();
        mFloatingViewManager.setDisplayMode(1);
        // A 16 dp margin converted to pixels, e.g. density 2.0 gives 32 px.
        options.overMargin = (int) (16 * metrics.density);
        // Starts the icon at half the screen height, e.g. 1920 px tall gives y = 960.
        options.floatingViewY = (metrics.heightPixels / 2);
        mFloatingViewManager.addViewToWindow(iconView, options);

        // Below O the service is not made foreground and only the notification posted in
        // createNotification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, createNotification(this));
        }
        return Service.START_REDELIVER_INTENT;
    }

    private Notification createNotification(Context context) {
        // Must match the channel created below for the notification to show on O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_01");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("I am Live On my App");
        builder.setContentText("Stay Tuned");
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setCategory(Notification.CATEGORY_SERVICE);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "channel_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Also posts the notification under id 1, separate from NOTIFICATION_ID used by
        // startForeground; onDestroy cancels id 1.
        notificationManager.notify(1, notification);

        return notification;

    }

    @Override
    public void onFinishFloatingView() {
        stopSelf();
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {

    }

    /**
     * Clears the field so the next onStartCommand builds the icon again.
     */
    public void destroy() {
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }

    @Override
    public void onDestroy() {
        destroy();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        super.onDestroy();
    }
}
