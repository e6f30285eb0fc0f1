package com.moengage.core.logger;

import android.util.Log;

/** Stand-in for the MoEngage SDK 10.x (not served here): log helpers. */
public class LogUtils {

    private LogUtils() {
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
