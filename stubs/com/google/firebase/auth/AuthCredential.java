package com.google.firebase.auth;

/** Stand-in for the Firebase Authentication SDK (not served here): a sign-in credential. */
public class AuthCredential {

    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
