package com.google.firebase.remoteconfig;

import java.util.regex.Pattern;

/**
 * Stand-in for the Firebase Remote Config SDK (not served here): one value, converted as the SDK
 * does; a missing key gives "", false or 0.
 */
public class FirebaseRemoteConfigValue {

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value != null ? value : "";
    }

    public boolean asBoolean() {
        return value != null && TRUE.matcher(value.trim()).matches();
    }

    public long asLong() {
        try {
            return value != null ? Long.parseLong(value.trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
