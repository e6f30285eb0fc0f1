/*
 * Checks read and write external storage permissions on Android 6.0 and later, requests any not
 * yet granted in one system prompt, and reports whether both are already held.
 */
package com.lanbera.anveshijain.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * this class opens up a dialogue to demand for permissions, if already accepted, then returns true
 */
public class RunTimePermission {
    public static boolean askForPermission(Activity context) {
        // Request code that the activity receives in its permission result callback for this
        // prompt.
        int PERMISSION_ALL = 777;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storage_permission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int write_permission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (storage_permission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (write_permission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Example: read granted and write denied puts only the write permission in the
            // request. False means the prompt was shown, and the caller must wait for the
            // activity's result callback instead of proceeding.
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_ALL);
                return false;
            }
            return true;
        }
        // Below API 23 permissions are granted at install time, so no check is made.
        return true;
    }
}
