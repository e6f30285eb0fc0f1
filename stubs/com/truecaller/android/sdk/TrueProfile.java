package com.truecaller.android.sdk;

/** Stand-in for the Truecaller SDK (not served here): the profile a user shares. */
public class TrueProfile {

    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String gender;
    public String email;
    public String signature;
}
