package com.truecaller.android.sdk.clients;

import com.truecaller.android.sdk.TrueException;

/** Stand-in for the Truecaller SDK (not served here): verification request outcomes. */
public interface VerificationCallback {

    int TYPE_MISSED_CALL_INITIATED = 1;

    void onRequestSuccess(int requestCode, VerificationDataBundle extras);

    void onRequestFailure(int requestCode, TrueException e);
}
