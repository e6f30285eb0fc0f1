package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * Stand-in for the Firebase Instance ID SDK (not served here): the messaging service cannot be
 * reached, so no token is ever issued.
 */
public class FirebaseInstanceId {

    private static final String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** Returns null while no token has been issued, as the SDK does. */
    public String getToken() {
        return null;
    }

    public String getToken(String senderId, String scope) throws IOException {
        throw new IOException(SERVICE_NOT_AVAILABLE);
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException(SERVICE_NOT_AVAILABLE));
    }
}
