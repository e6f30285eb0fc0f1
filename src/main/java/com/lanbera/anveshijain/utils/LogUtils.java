/*
 * Builds log tags by putting LOG_PREFIX in front of a name, for example makeLogTag(LogUtils.class)
 * gives "CD_LogUtils", using the simple class name. It also offers logging methods at verbose,
 * debug, info, warning and error levels. Each of those methods returns at once, so no call here
 * writes any output and every tag, message and throwable passed in is discarded.
 */
package com.lanbera.anveshijain.utils;

public class LogUtils {
    public static final String LOG_PREFIX = "CD_";

    public LogUtils() {
    }

    public static String makeLogTag(String str) {
        return LOG_PREFIX + str;
    }

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void i(String tag, String message) {
        return;
    }

    public static void logError(Throwable throwable) {
        return;
    }

    public static void v(String tag, String message) {
        return;
    }

    public static void v(String tag, String message, Throwable throwable) {
        return;
    }

    public static void i(String tag, String message, Throwable throwable) {
        return;
    }

    public static void d(String tag, String message) {
        return;
    }

    public static void d(String tag, String message, Throwable throwable) {
        return;
    }

    public static void w(String tag, String message) {
        return;
    }

    public static void w(String tag, String message, Throwable throwable) {
        return;
    }

    public static void e(String tag, String message) {
        return;
    }

    public static synchronized void e(String tag, String message, Throwable throwable) {
        return;
    }
}
