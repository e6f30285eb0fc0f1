package com.truecaller.android.sdk;

/** Stand-in for the Truecaller SDK (not served here): why a profile request failed. */
public class TrueError {

    public static final int ERROR_TYPE_NETWORK = 1;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
