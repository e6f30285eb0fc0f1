package com.truecaller.android.sdk;

/** Stand-in for the Truecaller SDK (not served here): a failed verification request. */
public class TrueException extends Exception {

    public TrueException(String message) {
        super(message);
    }
}
