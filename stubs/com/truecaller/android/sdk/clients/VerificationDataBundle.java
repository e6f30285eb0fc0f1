package com.truecaller.android.sdk.clients;

import android.os.Bundle;

/** Stand-in for the Truecaller SDK (not served here): data sent with a verification step. */
public class VerificationDataBundle {

    private final Bundle bundle;

    public VerificationDataBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
