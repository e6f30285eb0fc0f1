package com.moengage.core.listeners;

/** Stand-in for the MoEngage SDK 10.x (not served here): told when the app leaves the screen. */
public interface OnAppBackgroundListener {

    void goingToBackground();
}
