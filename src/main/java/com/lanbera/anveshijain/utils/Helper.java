/*
 * Answers whether a named package has a running process by scanning the running processes reported
 * by ActivityManager.
 */
package com.lanbera.anveshijain.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Process helpers.
 */
public class Helper {

    /**
     * True when a process of the given package is currently running on the device.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            // No ActivityManager, or a null process list, gives false.
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The full process name must match exactly, so a process whose name adds a suffix
                // to the package name does not count.
                if (process.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
