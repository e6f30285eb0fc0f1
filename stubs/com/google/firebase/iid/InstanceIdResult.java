package com.google.firebase.iid;

/** Stand-in for the Firebase Instance ID SDK (not served here): an issued token. */
public interface InstanceIdResult {

    String getToken();
}
