package com.truecaller.android.sdk;

/** Stand-in for the Truecaller SDK (not served here): a failed verification request. */
public class TrueException extends Exception {

    private final int exceptionType;

    public TrueException(int exceptionType, String message) {
        super(message);
        this.exceptionType = exceptionType;
    }

    public int getExceptionType() {
        return exceptionType;
    }
}
