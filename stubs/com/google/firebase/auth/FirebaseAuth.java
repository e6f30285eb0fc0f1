package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Firebase Authentication SDK (not served here): the auth service cannot be
 * reached, so every sign-in fails with a network error and no user is ever signed in.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        return Tasks.forException(new IOException("A network error (such as timeout, interrupted connection or"
                + " unreachable host) has occurred while signing in with " + credential.getProvider() + "."));
    }

    public void signOut() {
        currentUser = null;
        for (AuthStateListener listener : listeners) {
            notifyListener(listener);
        }
    }

    /** Like the SDK, a new listener is told the current state once, on the main thread. */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListener(AuthStateListener listener) {
        mainHandler.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }
}
