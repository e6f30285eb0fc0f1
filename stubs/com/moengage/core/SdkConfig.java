package com.moengage.core;

/** Stand-in for the MoEngage SDK 10.x (not served here): the SDK's settings. */
public class SdkConfig {

    private static final SdkConfig config = new SdkConfig();

    /** FCM sender id set by the app, or null to use the app's own Firebase project. */
    public String senderId;
    /** Seconds to wait before asking for a push token again. */
    public long tokenRetryInterval = 20;
    public boolean isLogEnabledForSignedBuild;
    /** Highest log priority written: i 0, f 1, e 2, w 3, d 4, v 5. */
    public int logLevel = 2;
    public boolean isPushRegistrationEnabled = true;

    public static SdkConfig getConfig() {
        return config;
    }
}
