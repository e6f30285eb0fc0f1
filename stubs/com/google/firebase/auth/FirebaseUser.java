package com.google.firebase.auth;

import android.net.Uri;

/** Stand-in for the Firebase Authentication SDK (not served here): a signed-in user. */
public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract Uri getPhotoUrl();
}
