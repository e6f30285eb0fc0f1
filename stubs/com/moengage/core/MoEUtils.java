package com.moengage.core;

/** Stand-in for the MoEngage SDK 10.x (not served here): small helpers. */
public class MoEUtils {

    private MoEUtils() {
    }

    public static boolean isEmptyString(String string) {
        return string == null || string.trim().isEmpty();
    }
}
