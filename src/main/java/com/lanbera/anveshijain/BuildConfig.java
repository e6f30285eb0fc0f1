package com.lanbera.anveshijain;

/**
 * Build constants of the release build (what the Android build would generate).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lanbera.anveshijain";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1075;
    public static final String VERSION_NAME = "3.0.9";
    public static final boolean IS_PROD_ENV = true;
}
