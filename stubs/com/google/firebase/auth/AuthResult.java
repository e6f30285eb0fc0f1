package com.google.firebase.auth;

/** Stand-in for the Firebase Authentication SDK (not served here): the result of a sign-in. */
public interface AuthResult {
}
