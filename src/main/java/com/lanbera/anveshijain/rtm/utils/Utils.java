/*
 * Shows a short toast, the same as RTMUtils.showToast; call it from a Looper thread.
 */
package com.lanbera.anveshijain.rtm.utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static final String TAG = Utils.class.getSimpleName();

    public Utils() {

    }

    public static void showToast(Context mContext, final String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
