/*
 * Obtains the Firebase push token and hands it to TokenHandler, retrying on a single-thread
 * scheduler while the app is in the foreground. getPushToken2 fetches the token synchronously when
 * a sender-id is configured, and otherwise asynchronously through the instance-id task. A failed
 * task, an empty token or an exception inside the completion listener calls scheduleTokenRetry,
 * whose task calls getPushToken2 again. The constructor registers the object as a background
 * listener, so goingToBackground shuts the scheduler down. onNewToken2 passes tokens that Firebase
 * delivers through the same checks.
 */
package com.moengage.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Logger;
import com.moengage.core.MoECallbacks;
import com.moengage.core.MoEUtils;
import com.moengage.core.SdkConfig;
import com.moengage.core.listeners.OnAppBackgroundListener;
import com.moengage.push.TokenHandler;
import com.moengage.pushbase.PushUtils;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FcmController implements OnAppBackgroundListener {

    public static FcmController instance;

    public static final String TAG = "FCM_FcmController";

    /**
     * Created lazily by scheduleTokenRetry and created again after goingToBackground has shut it
     * down; it has one thread, so retries run one at a time.
     */
    public ScheduledExecutorService scheduler;

    public FcmController() {
        MoECallbacks.getInstance().addAppBackgroundListener(this);
    }

    public static FcmController getInstance() {
        if (instance == null) {
            synchronized (FcmController.class) {
                if (instance == null) {
                    instance = new FcmController();
                }
            }
        }
        return instance;
    }

    /**
     * Generate the FCM Registration token and pass it on for processing.
     *
     * @param context Context
     * @return the token when a sender-id is set and a token was generated, null otherwise
     */
    @Nullable
    public String getPushToken2(final Context context) {
        try {
            // The scheduled retry also passes through this check, so once push registration is not
            // wanted the retry loop stops here.
            if (!PushUtils.shouldRegisterForPush(context)) return null;

            if (!MoEUtils.isEmptyString(SdkConfig.getConfig().senderId)) {
                Logger.v(TAG + " getPushToken() : Sender-id is set by the client, will use it for push token registration.");
                // Only this synchronous sender-id path can return a non-null token; the regular
                // path below returns null and delivers its token through the listener.
                return getPushTokenForSenderId(context);
            }

            Logger.v(TAG + " getPushToken() : Regular app registration.");

            // The listener runs when the Firebase task completes, after this method has already
            // returned null.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {

                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    try {
                        if (!task.isSuccessful()) {
                            Logger.e(TAG + " onComplete() : Task<InstanceIdResult> failed. ");
                            // A failed task and an empty token both reschedule the whole fetch,
                            // which runs again after tokenRetryInterval seconds.
                            scheduleTokenRetry(context);
                            return;
                        }

                        String token = task.getResult().getToken();

                        if (MoEUtils.isEmptyString(token)) {
                            scheduleTokenRetry(context);
                            return;
                        }
                        TokenHandler.getInstance().processToken(context, token, "MoE");
                    } catch (Exception e) {
                        Logger.e(TAG + " onComplete() : ", e);
                        // schedule a retry
                        scheduleTokenRetry(context);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions caught here, including an IOException from the sender-id fetch, are only
            // logged and schedule no retry.
            Logger.e(TAG + " getPushToken() : ", e);
        }
        return null;
    }

    /**
     * On generating the new push token, we will have to push it to our server. <br>
     * In case when a new token is generated, we need to push the same to our server
     *
     * @param context Context
     * @param token   the new push token
     */
    public void onNewToken2(Context context, String token) {
        try {
            if (!PushUtils.shouldRegisterForPush(context)) {
                Logger.e(TAG + " onNewToken() : Ignoring token as MoEngage is not registering for push");
                return;
            }
            if (MoEUtils.isEmptyString(token)) {
                Logger.e(TAG + " onNewToken() : Generated token is empty, returning");
                return;
            }

            // Goes through the same TokenHandler call as a fetched token, so a token pushed by
            // Firebase is handled like one fetched here.
            TokenHandler.getInstance().processToken(context, token, "MoE");
        } catch (Exception e) {
            Logger.e(TAG + " onNewToken() : ", e);
        }
    }

    /**
     * Schedules a retry of the token registration after the configured interval,
     * unless the app is in background.
     *
     * @param context Application Context
     */
    public void scheduleTokenRetry(final Context context) {
        // No retry is queued while in background, which matches goingToBackground cancelling
        // pending retries.
        if (MoEHelper.isAppInBackground()) return;
        Logger.v(TAG + " scheduleTokenRegistrationRetry() : Will schedule token registration retry.");
        // An executor that has been shut down cannot accept tasks, so a fresh one is made on the
        // first retry after returning to the foreground.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        Runnable initTask = new Runnable() {
            public void run() {
                Logger.v(TAG + " run() : Will try attempt to register for token.");
                getPushToken2(context);
            }
        };
        // The delay is read from config at each scheduling, so with tokenRetryInterval 30 each
        // failed attempt queues one more attempt 30 seconds later.
        scheduler.schedule(initTask, SdkConfig.getConfig().tokenRetryInterval, TimeUnit.SECONDS);
    }

    /**
     * Register for the token using the sender-id
     */
    @Nullable
    private String getPushTokenForSenderId(Context context) throws IOException {
        String senderId = SdkConfig.getConfig().senderId;
        // Blocks until Firebase answers, on whichever thread called getPushToken2, including the
        // scheduler thread during retries.
        String token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
        if (MoEUtils.isEmptyString(token)) {
            Logger.e(TAG + " getPushTokenForSenderId() : Empty token returned. Scheduling a retry.");
            scheduleTokenRetry(context);
            return null;
        }
        Logger.v(TAG + " getPushTokenForSenderId() : Token: " + token);
        TokenHandler.getInstance().processToken(context, token, "MoE");
        return token;
    }

    /**
     * Cancel the task by shutting down the scheduler if needed.
     */
    @Override
    public void goingToBackground() {
        try {
            Logger.v(TAG + " goingToBackground() : Will shutdown scheduler.");
            if (scheduler != null && !scheduler.isShutdown()) {
                // shutdownNow also discards retries that are queued but not yet started.
                scheduler.shutdownNow();
            }
        } catch (Exception e) {
            Logger.e(TAG + " goingToBackground() : ", e);
        }
    }

}
