package com.moengage.pushbase;

import android.content.Context;

import com.moengage.core.SdkConfig;

/** Stand-in for the MoEngage SDK 10.x (not served here): push helpers. */
public class PushUtils {

    private PushUtils() {
    }

    public static boolean shouldRegisterForPush(Context context) {
        return SdkConfig.getConfig().isPushRegistrationEnabled;
    }
}
