/*
 * Exchanges a Google sign-in account's ID token for a Firebase credential and signs in to Firebase
 * with it, handling only the failure outcome. On failure it logs the exception, shows a toast,
 * sends an analytics event under the given screen name and dismisses the caller's progress bar. On
 * success this code does nothing further, and the progress bar is left showing.
 */
package com.lanbera.anveshijain.inapppurchases;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

public class GoogleLoginHelper {
    public void firebaseAuthWithGoogle(GoogleSignInAccount account, FirebaseAuth mAuth, Activity
            activity, CustomProgressBar progressBar, String screenName) {
        // The second argument is the access token, passed as null, so only the ID token is used
        // for the credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Registering with the activity scopes the listener to it, so Firebase removes the
        // callback when that activity stops.
        mAuth.signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // If sign in fails, display a message to the user.
                if (!task.isSuccessful()) {
                    Log.w("LoginSignupActivity", "signInWithCredential", task.getException());
                    Toast.makeText(activity.getApplicationContext(), "Authentication failed.",
                            Toast.LENGTH_SHORT).show();
                    Utils.sendEventGA(screenName, "Login via Google", "Authentication failed");
                    // The dismiss is skipped once the activity is finishing, since its window may
                    // already be going away.
                    if (!activity.isFinishing())
                        progressBar.dismiss();
                }
            }
        });
    }
}
