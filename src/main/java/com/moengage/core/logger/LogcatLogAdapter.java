package com.moengage.core.logger;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moengage.core.MoEUtils;
import com.moengage.core.MoEngage;
import com.moengage.core.SdkConfig;

public class LogcatLogAdapter implements LogAdapter {

    /**
     * Walks the message in chunks of 4000 characters and writes each chunk to logcat.
     *
     * @param tag String tag to be logged
     * @param msg message to be split
     */
    private void logVerbose(String tag, String msg) {
        if (msg.length() > 4000) {
            Log.v(tag, msg.substring(0, 4000));
            logVerbose(tag, msg.substring(4000));
        } else {
            Log.v(tag, msg);
        }
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        // log when sdk is debug built or in case live apps need logs explicit enable logs
        return (SdkConfig.getConfig().isLogEnabledForSignedBuild || MoEngage.isDebugBuild()) &&
                SdkConfig.getConfig().logLevel >= priority;
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String response) {
        try {
            if (MoEUtils.isEmptyString(response)) return;
            // Only priorities 1, 2, 3 and 5 are handled, and 0 and 4 are dropped. Exceptions are
            // swallowed so logging never throws into the caller.
            switch (priority) {
                case 1:
                case 2:
                    Log.e(tag, response);
                    break;
                case 5:
                    logVerbose(tag, response);
                    break;
                case 3:
                    Log.w(tag, response);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
}
