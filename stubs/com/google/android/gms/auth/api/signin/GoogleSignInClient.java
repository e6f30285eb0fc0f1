package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Google Sign-In of play-services-auth (not served here): the sign-in client. */
public class GoogleSignInClient {

    private final Activity activity;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
    }

    /** The intent of the Play services sign-in screen, which no app here answers. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignInApi.ACTION_SIGN_IN).setPackage(activity.getPackageName());
    }

    /** Nobody is signed in, so signing out completes at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
