package com.moengage.core;

import android.util.Log;

/**
 * Stand-in for the MoEngage SDK 10.x (not served here): the SDK's log, written to logcat when the
 * build or the config allows it.
 */
public class Logger {

    private static final String TAG = "MoEngage";
    private static final int PRIORITY_ERROR = 2;
    private static final int PRIORITY_VERBOSE = 5;

    private Logger() {
    }

    public static void v(String message) {
        if (isLoggable(PRIORITY_VERBOSE)) Log.v(TAG, message);
    }

    public static void e(String message) {
        if (isLoggable(PRIORITY_ERROR)) Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        if (isLoggable(PRIORITY_ERROR)) Log.e(TAG, message, throwable);
    }

    private static boolean isLoggable(int priority) {
        SdkConfig config = SdkConfig.getConfig();
        return (config.isLogEnabledForSignedBuild || MoEngage.isDebugBuild()) && config.logLevel >= priority;
    }
}
