package com.moengage.push.hms.puskit;

import android.content.Context;

/** Stand-in for the MoEngage SDK 10.x (not served here): what the optional PushKit module does. */
public interface PushKitHandler {

    boolean shouldEnablePushKit(Context context);

    void onAppOpen(Context context);
}
